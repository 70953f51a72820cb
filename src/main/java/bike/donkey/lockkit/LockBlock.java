/*
 * Singleton LinkaState.LockStateBase value with no fields, printed as "LockBlock". The private
 * constructor makes callers use INSTANCE.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LockBlock extends LinkaState.LockStateBase {
    @NotNull
    public static final LockBlock INSTANCE;

    static {
        INSTANCE = new LockBlock();
    }

    private LockBlock() {
    }

    @NotNull
    public String toString() {
        return "LockBlock";
    }

    @Override
    public int hashCode() {
        return 175635411;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Equality is by type, which fits the fixed hash.
        return other instanceof LockBlock;
    }
}
