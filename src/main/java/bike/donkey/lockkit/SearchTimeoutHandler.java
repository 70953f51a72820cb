/*
 * Resume function for Maybe errors. A TimeoutException is reported to onTimeout as
 * LockError.SearchTimeout and replaced with an empty Maybe, so the stream completes without error.
 * Any other error is re-emitted unchanged.
 */
package bike.donkey.lockkit;

import bike.donkey.lockkit.errors.LockError;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

import java.util.concurrent.TimeoutException;

import kotlin.jvm.functions.Function1;

public final class SearchTimeoutHandler implements Function1<Throwable, MaybeSource<? extends Object>> {
    final Function1 onTimeout;

    public SearchTimeoutHandler(Function1 onTimeout) {
        this.onTimeout = onTimeout;
    }

    @Override
    public final MaybeSource<? extends Object> invoke(Throwable error) {
        if (error instanceof TimeoutException) {
            this.onTimeout.invoke(LockError.SearchTimeout.INSTANCE);
            return Maybe.empty();
        }
        return Maybe.error(error);
    }
}
