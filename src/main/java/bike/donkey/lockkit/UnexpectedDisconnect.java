/*
 * Singleton lock state that inherits from LockStateBase, so it reports itself as terminal and
 * recoverable. Equality and hash code depend only on its type.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnexpectedDisconnect extends LinkaState.LockStateBase {

    @NotNull
    public static final UnexpectedDisconnect INSTANCE = new UnexpectedDisconnect();

    private UnexpectedDisconnect() {
        // Passing 0 yields the same flags as the no-argument base constructor.
        super(0);
    }

    @Override
    @NotNull
    public String toString() {
        return "UnexpectedDisconnect";
    }

    @Override
    public int hashCode() {
        return -140395140;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return this == obj || (obj instanceof UnexpectedDisconnect);
    }
}
