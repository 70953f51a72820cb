/*
 * Wraps a Retrofit Call so it can be typed as a Call that yields an Outcome. It forwards cancel,
 * isCanceled, isExecuted, request and timeout to the wrapped call. enqueue, execute and clone each
 * throw UnsupportedOperationException, so the wrapper can neither run the request itself nor be
 * copied.
 */
package bike.donkey.lockkit;

import kotlin.KotlinNothingValueException;

import okhttp3.Request;

import okio.Timeout;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ResultCall<D> implements Call<Outcome<? extends D>> {
    /**
     * The wrapped call. Cancelling the wrapper cancels it, and both report the same state.
     */
    @NotNull
    private final Call<D> delegate;

    public ResultCall(@NotNull Call<D> delegate) {
        super();
        this.delegate = delegate;
    }

    public static void throwCloneUnsupported() {
        // The message is built from the simple class name, for example "ResultCall doesn't support
        // clone".
        throw new UnsupportedOperationException(ResultCall.class.getSimpleName() + " doesn't support clone");
    }

    public void cancel() {
        this.delegate.cancel();
    }

    public static void throwEnqueueUnsupported(@NotNull Callback callback) {
        throw new UnsupportedOperationException(ResultCall.class.getSimpleName() + " doesn't support enqueue");
    }

    /**
     * The callback is never invoked, because the helper throws before anything is queued.
     */
    public void enqueue(@NotNull Callback<Outcome<? extends D>> responseCallback) {
        throwEnqueueUnsupported(responseCallback);
        throw new KotlinNothingValueException();
    }

    public static void throwExecuteUnsupported() {
        throw new UnsupportedOperationException(ResultCall.class.getSimpleName() + " doesn't support execute");
    }

    @NotNull
    public Response<Outcome<? extends D>> execute() {
        throwExecuteUnsupported();
        throw new KotlinNothingValueException();
    }

    @Override  // retrofit2.Call
    public Call<Outcome<? extends D>> clone() {
        throwCloneUnsupported();
        throw new KotlinNothingValueException();
    }

    public boolean isCanceled() {
        return this.delegate.isCanceled();
    }

    public boolean isExecuted() {
        return this.delegate.isExecuted();
    }

    @NotNull
    public Request request() {
        return this.delegate.request();
    }

    @NotNull
    public Timeout timeout() {
        return this.delegate.timeout();
    }
}
