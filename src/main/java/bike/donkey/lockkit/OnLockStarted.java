/*
 * Singleton LinkaState.LockStateFlags value with no fields, printed as "OnLockStarted". The
 * private constructor makes callers use INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnLockStarted extends LinkaState.LockStateFlags {
    @NotNull
    public static final OnLockStarted INSTANCE;

    static {
        INSTANCE = new OnLockStarted();
    }

    private OnLockStarted() {
        super(3);
    }

    @NotNull
    public String toString() {
        return "OnLockStarted";
    }

    @Override
    public int hashCode() {
        return 276737704;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Equality is by type, which fits the fixed hash.
        return other instanceof OnLockStarted;
    }
}
