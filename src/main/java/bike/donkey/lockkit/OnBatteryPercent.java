/*
 * LinkaState.LockStateFlags value that carries a battery percentage. Two instances are equal
 * exactly when their percentages match; for example, OnBatteryPercent(80) equals another
 * OnBatteryPercent(80).
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnBatteryPercent extends LinkaState.LockStateFlags {
    private final int percentage;

    /**
     * No range check is made, so any int, including a negative one, is stored as given.
     */
    public OnBatteryPercent(int percentage) {
        super(3);
        this.percentage = percentage;
    }

    public final int getPercentage() {
        return this.percentage;
    }

    @NotNull
    public String toString() {
        return "OnBatteryPercent(percentage=" + this.percentage + ")";
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so equal percentages hash alike.
        return Integer.hashCode(this.percentage);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof OnBatteryPercent)) {
            return false;
        }
        return this.percentage == ((OnBatteryPercent)other).percentage;
    }
}
