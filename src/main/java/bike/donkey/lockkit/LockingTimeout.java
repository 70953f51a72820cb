/*
 * Singleton lock state that inherits from LockStateBase, so it is both terminal and recoverable.
 * Equality and hash code depend only on its type.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LockingTimeout extends LinkaState.LockStateBase {
    @NotNull
    public static final LockingTimeout INSTANCE = new LockingTimeout();

    private LockingTimeout() {
        // Uses the no-argument base constructor, which sets terminal to true.
        super();
    }

    @Override
    @NotNull
    public String toString() {
        return "LockingTimeout";
    }

    @Override
    public int hashCode() {
        return -1437363335;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return this == obj || (obj instanceof LockingTimeout);
    }
}
