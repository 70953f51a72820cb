/*
 * Singleton lock state that inherits from LockStateBase, so it is terminal and recoverable.
 * Equality and hash code depend only on its type.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnlockingTimeout extends LinkaState.LockStateBase {

    @NotNull
    public static final UnlockingTimeout INSTANCE = new UnlockingTimeout();

    private UnlockingTimeout() {
    }

    @Override
    @NotNull
    public String toString() {
        return "UnlockingTimeout";
    }

    @Override
    public int hashCode() {
        // A fixed hash matches equals, which compares by type.
        return -1174789486;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return this == obj || (obj instanceof UnlockingTimeout);
    }
}
