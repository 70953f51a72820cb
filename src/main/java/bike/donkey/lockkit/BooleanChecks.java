/*
 * Null-safe unboxing helpers for Boolean: a null value gives false, and any other value gives the
 * wrapped boolean. Both methods return the same result for every input.
 */
package bike.donkey.lockkit;

import kotlin.DeprecationLevel;
import kotlin.ReplaceWith;

import org.jetbrains.annotations.Nullable;

public final class BooleanChecks {
    public static final boolean orFalse(@Nullable Boolean bool) {
        if (bool != null) {
            return bool.booleanValue();
        }
        return false;
    }

    /**
     * Kept only behind a Kotlin deprecation warning that points callers to orFalse.
     * ConnectionMonitor still calls this form.
     */
    @kotlin.Deprecated(level = DeprecationLevel.WARNING, message = "Use orFalse extension", replaceWith = @ReplaceWith(expression = "this.orFalse()", imports = {}))
    public static final boolean orFalseLegacy(@Nullable Boolean bool) {
        if (bool != null) {
            return bool.booleanValue();
        }
        return false;
    }
}
