package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AutoRetryBleConfig {
  @NotNull
  public String toString() {
    return "AutoRetryBle(maxRetries=" + 0 + ", delay=" + 0L + ", disconnect=" + false + ", showError=" + false + ")";
  }

  public int hashCode() {
    int result = Integer.hashCode(0);
    result = result * 31 + Long.hashCode(0L);
    result = result * 31 + Boolean.hashCode(false);
    result = result * 31 + Boolean.hashCode(false);
    return result;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof AutoRetryBleConfig)) {
      return false;
    } else {
      return true;
    }
  }
}
