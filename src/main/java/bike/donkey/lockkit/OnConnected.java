/*
 * Singleton LinkaState.LockStateFlags value with no fields, printed as "OnConnected". The private
 * constructor makes callers use INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OnConnected extends LinkaState.LockStateFlags {
    @NotNull
    public static final OnConnected INSTANCE;

    static {
        INSTANCE = new OnConnected();
    }

    private OnConnected() {
        super(3);
    }

    @NotNull
    public String toString() {
        return "OnConnected";
    }

    @Override
    public int hashCode() {
        return 1211298139;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Equality is by type, which fits the fixed hash.
        return other instanceof OnConnected;
    }
}
