/*
 * Represents the unlocked flag state as one shared object extending LinkaState.LockStateFlags; the
 * private constructor leaves INSTANCE as the only instance made here, and equals accepts any
 * UnlockedState, consistent with the fixed hash code.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnlockedState extends LinkaState.LockStateFlags {
    @NotNull
    public static final UnlockedState INSTANCE;

    static {
        INSTANCE = new UnlockedState();
    }

    private UnlockedState() {
    }

    @NotNull
    public String toString() {
        return "UnlockedState";
    }

    @Override
    public int hashCode() {
        return -1946144946;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        return other instanceof UnlockedState;
    }
}
