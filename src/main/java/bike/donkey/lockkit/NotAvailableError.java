package bike.donkey.lockkit;

import org.jetbrains.annotations.Nullable;

public final class NotAvailableError extends ApiError {
    public NotAvailableError(@Nullable String message) {
        // A null message falls back to the not_available string resource.
        super((message == null ? ResourceStrings.getString(R.string.not_available) : message));
    }
}
