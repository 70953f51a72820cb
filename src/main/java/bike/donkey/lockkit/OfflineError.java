package bike.donkey.lockkit;

/**
 * ApiError whose message is always the error_offline string resource.
 */
public final class OfflineError extends ApiError {
    public OfflineError() {
        super(ResourceStrings.getString(R.string.error_offline));
    }
}
