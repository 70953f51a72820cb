/*
 * Singleton LinkaState.LockStateBase value with no fields, printed as "ConnectionTimeout". The
 * private constructor makes callers use INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectionTimeout extends LinkaState.LockStateBase {
    @NotNull
    public static final ConnectionTimeout INSTANCE;

    static {
        INSTANCE = new ConnectionTimeout();
    }

    private ConnectionTimeout() {
    }

    @NotNull
    public String toString() {
        return "ConnectionTimeout";
    }

    @Override
    public int hashCode() {
        return -1638352556;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Equality is by type, which fits the fixed hash, so any two instances compare equal.
        return other instanceof ConnectionTimeout;
    }
}
