/*
 * Singleton state flag that passes 3 to LockStateFlags, like OnScanFound. Equality is by type and
 * hashCode is a fixed constant, so every instance equals INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnUnlockStarted extends LinkaState.LockStateFlags {
  @NotNull
  public static final OnUnlockStarted INSTANCE;

  private OnUnlockStarted() {
    super(3);
  }

  static {
    INSTANCE = new OnUnlockStarted();
  }

  public int hashCode() {
    return 248547823;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else {
      return other instanceof OnUnlockStarted;
    }
  }

  @NotNull
  public String toString() {
    return "OnUnlockStarted";
  }
}
