/*
 * ApiError whose message falls back to the invalid_sdk_token_message resource string when null is
 * passed.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.Nullable;

public final class InvalidSdkTokenException extends ApiError {
    public InvalidSdkTokenException(@Nullable String message) {
        super(message != null ? message : ResourceStrings.getString(R.string.invalid_sdk_token_message));
    }

    public InvalidSdkTokenException() {
        this(null);
    }
}
