/*
 * Singleton whose now() returns the current wall-clock time in milliseconds since the epoch.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;

public final class LocationConstants {
    @NotNull
    public static final LocationConstants INSTANCE;

    static {
        INSTANCE = new LocationConstants();
    }

    private LocationConstants() {
    }

    public long now() {
        return System.currentTimeMillis();
    }
}
