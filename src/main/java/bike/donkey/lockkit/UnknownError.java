/*
 * ApiError whose message is the given text, or the error_unknown string resource when the message
 * is null.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.Nullable;

public final class UnknownError extends ApiError {
    public UnknownError(@Nullable String message) {
        super((message == null ? ResourceStrings.getString(R.string.error_unknown) : message));
    }
}
