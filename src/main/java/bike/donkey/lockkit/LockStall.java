/*
 * Singleton LinkaState.LockStateBase value with a private constructor; equals matches by type and
 * hashCode is a constant, so the two stay consistent.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LockStall extends LinkaState.LockStateBase {
    @NotNull
    public static final LockStall instance = new LockStall();

    private LockStall() {
    }

    @NotNull
    public String toString() {
        return "LockStall";
    }

    public int hashCode() {
        return 191560422;
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else {
            return other instanceof LockStall;
        }
    }
}
