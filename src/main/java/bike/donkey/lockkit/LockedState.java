/*
 * Represents the locked flag state as one shared object extending LinkaState.LockStateFlags; the
 * private constructor leaves INSTANCE as the only instance made here, and equals accepts any
 * LockedState, consistent with the fixed hash code.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LockedState extends LinkaState.LockStateFlags {
    @NotNull
    public static final LockedState INSTANCE;

    static {
        INSTANCE = new LockedState();
    }

    private LockedState() {
    }

    @NotNull
    public String toString() {
        return "LockedState";
    }

    @Override
    public int hashCode() {
        return 1871945607;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        return other instanceof LockedState;
    }
}
