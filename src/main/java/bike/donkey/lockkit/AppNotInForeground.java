/*
 * Singleton lock state for the app not being in the foreground. The constructor is private,
 * equality is by type and hashCode is a fixed constant, so every comparison treats all instances
 * as INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppNotInForeground extends LinkaState.LockStateBase {
  @NotNull
  public static final AppNotInForeground INSTANCE;

  private AppNotInForeground() {
  }

  static {
    INSTANCE = new AppNotInForeground();
  }

  public int hashCode() {
    return -2034317367;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else {
      return other instanceof AppNotInForeground;
    }
  }

  @NotNull
  public String toString() {
    return "AppNotInForeground";
  }
}
