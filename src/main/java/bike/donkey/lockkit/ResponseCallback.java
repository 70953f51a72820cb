/*
 * Adapts raw Retrofit results for NetworkResponseCall: a successful response with a non-null body
 * becomes Outcome.Success, and an error response, an empty body or a transport failure is mapped
 * by the call's ErrorMapper. Every path reports through onResponse with Response.success, so the
 * outer callback's onFailure is never invoked here.
 */
package bike.donkey.lockkit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ResponseCallback implements Callback {
    final Callback responseCallback;
    final NetworkResponseCall networkCall;

    ResponseCallback(Callback responseCallback, NetworkResponseCall networkCall) {
        this.responseCallback = responseCallback;
        this.networkCall = networkCall;
    }

    public void onResponse(Call call, Response response) {
        Object body = response.body();
        if (response.isSuccessful() && body != null) {
            this.responseCallback.onResponse(this.networkCall,
                    Response.success(new Outcome.Success(body)));
        } else {
            this.responseCallback.onResponse(this.networkCall,
                    Response.success(NetworkResponseCall.getErrorConverter(this.networkCall).mapResponse(response)));
        }

    }

    public void onFailure(Call call, Throwable t) {
        this.responseCallback.onResponse(this.networkCall,
                Response.success(NetworkResponseCall.getErrorConverter(this.networkCall).mapThrowable(t)));
    }

}
