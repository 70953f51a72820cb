/*
 * Lock state carrying an integer error code. Two instances are equal exactly when their codes
 * match, and hashCode is the code's Integer hash, so OtherError(7) equals another OtherError(7)
 * and both hash to 7.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OtherError extends LinkaState.LockStateBase {
  private final int errorCode;

  public OtherError(int errorCode) {
      super();
      this.errorCode = errorCode;
  }

  public final int getErrorCode() {
      return this.errorCode;
  }
  @NotNull
  public String toString() {
    return "Other(errorCode=" + this.errorCode + ")";
  }

  public int hashCode() {
    return Integer.hashCode(this.errorCode);
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof OtherError)) {
      return false;
    } else {
      return this.errorCode == ((OtherError)other).errorCode;
    }
  }
}
