/*
 * Singleton lock state for having no internet connection. Equality is by type and hashCode is a
 * fixed constant, so every instance counts as the same value as INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InternetOff extends LinkaState.LockStateBase {
  @NotNull
  public static final InternetOff INSTANCE;

  private InternetOff() {
  }

  static {
    INSTANCE = new InternetOff();
  }
  @NotNull
  public String toString() {
    return "InternetOff";
  }

  public int hashCode() {
    return -255566881;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else {
      return other instanceof InternetOff;
    }
  }

}
