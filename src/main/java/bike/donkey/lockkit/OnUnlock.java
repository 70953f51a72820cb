/*
 * Singleton state flag built with the no-argument LockStateFlags constructor. Type-based equality
 * and a fixed hashCode make every instance equal INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnUnlock extends LinkaState.LockStateFlags {
  @NotNull
  public static final OnUnlock INSTANCE;

  private OnUnlock() {
  }

  static {
    INSTANCE = new OnUnlock();
  }

  public int hashCode() {
    return 763220530;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else {
      return other instanceof OnUnlock;
    }
  }

  @NotNull
  public String toString() {
    return "OnUnlock";
  }
}
