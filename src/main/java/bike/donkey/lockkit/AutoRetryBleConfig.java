/*
 * Immutable retry settings for BLE operations: a maximum retry count, a delay, whether to
 * disconnect and whether to show an error. Equality and hashing compare all four fields, so two
 * configs with identical settings are interchangeable as map keys.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AutoRetryBleConfig {
  private final int maxRetries;
  private final long delay;
  private final boolean disconnect;
  private final boolean showError;

  public AutoRetryBleConfig(int maxRetries, long delay, boolean disconnect, boolean showError) {
    this.maxRetries = maxRetries;
    this.delay = delay;
    this.disconnect = disconnect;
    this.showError = showError;
  }

  public final int getMaxRetries() {
    return maxRetries;
  }

  public final long getDelay() {
    return delay;
  }

  public final boolean getDisconnect() {
    return disconnect;
  }

  @NotNull
  public String toString() {
    return "AutoRetryBle(maxRetries=" + maxRetries + ", delay=" + delay + ", disconnect=" + disconnect + ", showError=" + showError + ")";
  }

  /**
   * Folds the fields in declaration order with the usual multiplier of 31. For example, maxRetries
   * 3, delay 0 and both flags false give 3, then 93, then 93*31+1237=4120, then
   * 4120*31+1237=128957.
   */
  public int hashCode() {
    int result = Integer.hashCode(maxRetries);
    result = result * 31 + Long.hashCode(delay);
    result = result * 31 + Boolean.hashCode(disconnect);
    result = result * 31 + Boolean.hashCode(showError);
    return result;
  }

  public boolean equals(@Nullable Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof AutoRetryBleConfig)) {
      return false;
    } else {
      AutoRetryBleConfig config = (AutoRetryBleConfig) other;
      return maxRetries == config.maxRetries && delay == config.delay
          && disconnect == config.disconnect && showError == config.showError;
    }
  }
}
