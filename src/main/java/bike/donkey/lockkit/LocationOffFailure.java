/*
 * Singleton LinkaState.LockStateBase value with no fields. Its toString gives "LocationOff", not
 * the class name, and the private constructor makes callers use INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocationOffFailure extends LinkaState.LockStateBase {
    @NotNull
    public static final LocationOffFailure INSTANCE;

    static {
        INSTANCE = new LocationOffFailure();
    }

    private LocationOffFailure() {
    }

    @NotNull
    public String toString() {
        return "LocationOff";
    }

    @Override
    public int hashCode() {
        return -1921368341;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Equality is by type, which fits the fixed hash.
        return other instanceof LocationOffFailure;
    }
}
