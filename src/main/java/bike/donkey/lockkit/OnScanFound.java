/*
 * Singleton state flag that passes 3 to the LockStateFlags constructor. Equality is by type and
 * hashCode is a fixed constant, so every instance equals INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnScanFound extends LinkaState.LockStateFlags {
  @NotNull
  public static final OnScanFound INSTANCE;

  private OnScanFound() {
    super(3);
  }

  static {
    INSTANCE = new OnScanFound();
  }

  public int hashCode() {
    return -57973417;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else {
      return other instanceof OnScanFound;
    }
  }

  @NotNull
  public String toString() {
    return "OnScanFound";
  }
}
