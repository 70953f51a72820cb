/*
 * Singleton LinkaState.LockStateBase value; the private constructor makes instance the only
 * object.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InvalidMacAddress extends LinkaState.LockStateBase {
    @NotNull
    public static final InvalidMacAddress instance = new InvalidMacAddress();

    private InvalidMacAddress() {
    }

    @NotNull
    public String toString() {
        return "InvalidMacAddress";
    }

    /**
     * A constant hash is consistent with equals, which matches any InvalidMacAddress by type
     * alone.
     */
    public int hashCode() {
        return 474150317;
    }

    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else {
            return other instanceof InvalidMacAddress;
        }
    }
}
