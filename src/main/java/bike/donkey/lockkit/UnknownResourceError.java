/*
 * API error built from the localized unknown-error resource string.
 */
package bike.donkey.lockkit;

public final class UnknownResourceError extends ApiError {
    public UnknownResourceError() {
        super(ResourceStrings.getString(R.string.error_unknown));
    }
}
