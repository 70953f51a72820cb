/*
 * Singleton LinkaState.LockStateFlags value with no fields, printed as "OnPairingSuccess". The
 * private constructor makes callers use INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnPairingSuccess extends LinkaState.LockStateFlags {
    @NotNull
    public static final OnPairingSuccess INSTANCE;

    static {
        INSTANCE = new OnPairingSuccess();
    }

    private OnPairingSuccess() {
        super(3);
    }

    @NotNull
    public String toString() {
        return "OnPairingSuccess";
    }

    @Override
    public int hashCode() {
        return -795656951;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Equality is by type, which fits the fixed hash.
        return other instanceof OnPairingSuccess;
    }
}
