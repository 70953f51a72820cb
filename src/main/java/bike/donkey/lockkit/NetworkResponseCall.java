/*
 * Wraps a Retrofit call so that its result arrives as an Outcome. enqueue runs the raw call with a
 * ResponseCallback, which uses this object's ErrorMapper to turn failures into Outcome values
 * inside successful responses. State queries, cancel, request and timeout go to a ResultCall built
 * over the same raw call. execute throws, so callers must use enqueue.
 */
package bike.donkey.lockkit;

import okhttp3.Request;

import okio.Timeout;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class NetworkResponseCall<D> implements Call<Outcome<? extends D>> {
    private final Call<D> rawCall;
    private final ErrorMapper errorConverter;

    public NetworkResponseCall(
            @NotNull Call<D> delegate,
            @NotNull ErrorMapper errorConverter) {
        this.callDelegate = new ResultCall<>(delegate);
        this.rawCall = delegate;
        this.errorConverter = errorConverter;
    }

    private final ResultCall<D> callDelegate;

    public void enqueue(@NotNull Callback<Outcome<? extends D>> callback) {
        this.rawCall.enqueue(new ResponseCallback(callback, this));
    }

    @NotNull
    public NetworkResponseCall<D> clone() {
        // Clones the raw call so the copy can be enqueued again; the copy shares the same error
        // mapper.
        return new NetworkResponseCall<>(this.rawCall.clone(), this.errorConverter);
    }

    public boolean isExecuted() {
        return this.callDelegate.isExecuted();
    }

    public void cancel() {
        this.callDelegate.cancel();
    }

    public boolean isCanceled() {
        return this.callDelegate.isCanceled();
    }

    public Request request() {
        return this.callDelegate.request();
    }

    public Timeout timeout() {
        return this.callDelegate.timeout();
    }

    public Response execute() {
        throw new UnsupportedOperationException("NetworkResponseCall doesn\'t support execute");
    }

    public static final ErrorMapper getErrorConverter(NetworkResponseCall call) {
        return call.errorConverter;
    }
}
