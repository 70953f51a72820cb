/*
 * Converts a throwable or an HTTP response, either of which may be null, into a non-null
 * Outcome.Failure.
 */
package bike.donkey.lockkit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Response;

public interface ErrorMapper {
    @NotNull
    Outcome.Failure mapThrowable(@Nullable Throwable throwable);
    @NotNull Outcome.Failure mapResponse(@Nullable Response<?> response);
}
