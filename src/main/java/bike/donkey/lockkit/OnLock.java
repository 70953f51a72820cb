/*
 * Singleton LinkaState.LockStateFlags value with no fields, printed as "OnLock". The private
 * constructor makes callers use INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnLock extends LinkaState.LockStateFlags {
    @NotNull
    public static final OnLock INSTANCE;

    static {
        INSTANCE = new OnLock();
    }

    private OnLock() {
    }

    @NotNull
    public String toString() {
        return "OnLock";
    }

    @Override
    public int hashCode() {
        return -991650919;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Equality is by type.
        return other instanceof OnLock;
    }
}
