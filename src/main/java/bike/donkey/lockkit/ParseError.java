/*
 * API error built from the localized parse-error resource string.
 */
package bike.donkey.lockkit;

public final class ParseError extends ApiError {
    public ParseError() {
        super(ResourceStrings.getString(R.string.error_parse));
    }
}
