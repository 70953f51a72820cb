// Stand-in for the Linka kit's api.ResponseCallback: the answer of one merchant server call.
package com.pritazo.linkaapikit.module.api;

import retrofit2.Response;

public interface ResponseCallback<T> {
    void onResponse(Response<T> response);
    void onError(int errorCode, String message);
}
