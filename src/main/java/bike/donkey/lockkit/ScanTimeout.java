/*
 * Singleton lock state that inherits from LockStateBase, so it is terminal and recoverable.
 * Equality and hash code depend only on its type.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScanTimeout extends LinkaState.LockStateBase {

    @NotNull
    public static final ScanTimeout INSTANCE = new ScanTimeout();

    private ScanTimeout() {
    }

    @Override
    @NotNull
    public String toString() {
        return "ScanTimeout";
    }

    @Override
    public int hashCode() {
        // A fixed hash is consistent with equals, which compares by type.
        return -1387722347;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return this == obj || (obj instanceof ScanTimeout);
    }
}
