/*
 * Represents the jam state as one shared object: the constructor is private, INSTANCE is built
 * once in the static block, and equals checks only the type, so every LockJam compares equal.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LockJam extends LinkaState.LockStateBase {
    @NotNull
    public static final LockJam INSTANCE;

    static {
        INSTANCE = new LockJam();
    }

    private LockJam() {
    }

    @NotNull
    public String toString() {
        return "LockJam";
    }

    @Override
    public int hashCode() {
        return 2003329227;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        return other instanceof LockJam;
    }
}
