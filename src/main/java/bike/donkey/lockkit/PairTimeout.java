/*
 * Singleton lock state for a pairing timeout. Equality is by type and hashCode is a fixed
 * constant, so every instance counts as INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PairTimeout extends LinkaState.LockStateBase {
  @NotNull
  public static final PairTimeout INSTANCE;

  private PairTimeout() {
  }

  static {
    INSTANCE = new PairTimeout();
  }
  @NotNull
  public String toString() {
    return "PairTimeout";
  }

  public int hashCode() {
    return 1202731672;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else {
      return other instanceof PairTimeout;
    }
  }
}
