/*
 * Singleton LinkaState.LockStateBase value with no fields, printed as "EmptyMacAddress". The
 * private constructor makes callers use INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmptyMacAddress extends LinkaState.LockStateBase {
    @NotNull
    public static final EmptyMacAddress INSTANCE;

    static {
        INSTANCE = new EmptyMacAddress();
    }

    private EmptyMacAddress() {
    }

    @NotNull
    public String toString() {
        return "EmptyMacAddress";
    }

    @Override
    public int hashCode() {
        return -481145405;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Any two instances are equal and share one fixed hash, so the value works as a set or map
        // key.
        return other instanceof EmptyMacAddress;
    }
}
