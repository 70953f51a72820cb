/*
 * Singleton lock state for an access token that is not valid. The private constructor, type-based
 * equality and fixed hashCode make every comparison treat it as the one INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InvalidAccessToken extends LinkaState.LockStateBase {
  @NotNull
  public static final InvalidAccessToken INSTANCE;

  private InvalidAccessToken() {
  }

  static {
    INSTANCE = new InvalidAccessToken();
  }
  @NotNull
  public String toString() {
    return "InvalidAccessToken";
  }

  public int hashCode() {
    return 655648237;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else {
      return other instanceof InvalidAccessToken;
    }
  }
}
