/*
 * Turns failed Retrofit responses and thrown exceptions into Outcome.Failure values that wrap an
 * ApiError. mapResponse reads the error body once as text, picks an error type from the HTTP
 * status, and pulls JSON fields through parseJson, which turns any parse failure into null.
 * mapThrowable reads no body and sorts by exception type.
 */
package bike.donkey.lockkit;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import kotlin.jvm.functions.Function1;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public final class RetrofitErrorMapper implements ErrorMapper {
    /**
     * Reads the "message" string. A body that is not JSON, or has no such key, yields null,
     * because the rethrown JSONException lands in parseJson's catch.
     */
    private static String parseMessage(String body) {
        return (String)RetrofitErrorMapper.parseJson(body, new Function1() {
            @Override  // kotlin.jvm.functions.Function1
            public Object invoke(Object p1) {
                return this.invoke(((JSONObject)p1));
            }

            public final String invoke(@NotNull JSONObject json) {
                try {
                    return json.getString("message");
                }
                catch(JSONException e) {
                    throw RetrofitErrorMapper.<RuntimeException>rethrow(e);
                }
            }
        });
    }

    /**
     * Works like parseMessage, but for the "error_code" key.
     */
    private static String parseErrorCode(String body) {
        return (String)RetrofitErrorMapper.parseJson(body, new Function1() {
            @Override  // kotlin.jvm.functions.Function1
            public Object invoke(Object p1) {
                return this.invoke(((JSONObject)p1));
            }

            public final String invoke(@NotNull JSONObject json) {
                try {
                    return json.getString("error_code");
                }
                catch(JSONException e) {
                    throw RetrofitErrorMapper.<RuntimeException>rethrow(e);
                }
            }
        });
    }

    /**
     * Reads "status_code" through JSONObject.getInt, which also accepts a numeric string; anything
     * else yields null.
     */
    private static Integer parseStatusCode(String body) {
        return (Integer)RetrofitErrorMapper.parseJson(body, new Function1() {
            @Override  // kotlin.jvm.functions.Function1
            public Object invoke(Object p1) {
                return this.invoke(((JSONObject)p1));
            }

            @Nullable
            public final Integer invoke(@NotNull JSONObject json) {
                try {
                    return json.getInt("status_code");
                }
                catch(JSONException e) {
                    throw RetrofitErrorMapper.<RuntimeException>rethrow(e);
                }
            }
        });
    }

    /**
     * Parses the body and applies transform; an exception from either step is printed and turned
     * into null, so no parse failure reaches the caller. Example: body "{}" with parseMessage
     * gives null.
     */
    private static Object parseJson(String body, Function1 transform) {
        try {
            return transform.invoke(new JSONObject(body));
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Throws a checked exception on unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable e) throws E {
        // The cast to E is unchecked and erased, so no ClassCastException occurs and the original
        // exception propagates unchanged.
        throw (E)e;
    }

    @Override  // bike.donkey.lockkit.ErrorMapper
    @NotNull
    public Outcome.Failure mapResponse(@Nullable Response<?> response) {
        // A successful response is treated like a missing one and ends as UnknownResourceError.
        if(response != null && response.isSuccessful()) {
            response = null;
        }

        ApiError apiError;
        if(response != null) {
            ResponseBody errorBody = response.errorBody();
            String body;
            try {
                // string() consumes the body, so it is read once here and shared by each parse
                // below; an IOException escapes mapResponse unchecked.
                body = errorBody == null ? null : errorBody.string();
            }
            catch(IOException e) {
                throw RetrofitErrorMapper.<RuntimeException>rethrow(e);
            }

            // Example: a 404 whose body is {"message":"gone"} becomes NotAvailableError("gone");
            // with no body or no message key, it uses the resource default text.
            switch(response.code()) {
                case 401: {
                    apiError = new InvalidSdkTokenException((body == null ? null : RetrofitErrorMapper.parseMessage(body)));
                    break;
                }
                case 426: {
                    apiError = new UpgradeRequiredError();
                    break;
                }
                case 503: {
                    apiError = new ParseError();
                    break;
                }
                case 404: {
                    apiError = new NotAvailableError((body == null ? null : RetrofitErrorMapper.parseMessage(body)));
                    break;
                }
                // For 422 and unlisted codes, only the message reaches UnknownError, which falls
                // back to its error_unknown string when the message is null.
                case 422: {
                    String message = body == null ? null : RetrofitErrorMapper.parseMessage(body);
                    String errorCode = body == null ? null : RetrofitErrorMapper.parseErrorCode(body);
                    Integer statusCode = body == null ? null : RetrofitErrorMapper.parseStatusCode(body);
                    if(statusCode == null) {
                        response.code();
                    }

                    apiError = new UnknownError(message);
                    break;
                }
                case 429: {
                    apiError = new GenericError((body == null ? null : RetrofitErrorMapper.parseMessage(body)));
                    break;
                }
                default: {
                    String message = body == null ? null : RetrofitErrorMapper.parseMessage(body);
                    String errorCode = body == null ? null : RetrofitErrorMapper.parseErrorCode(body);
                    Integer statusCode = body == null ? null : RetrofitErrorMapper.parseStatusCode(body);
                    if(statusCode == null) {
                        response.code();
                    }

                    apiError = new UnknownError(message);
                }
            }
        }
        else {
            apiError = new UnknownResourceError();
        }

        return new Outcome.Failure(apiError);
    }

    @Override  // bike.donkey.lockkit.ErrorMapper
    @NotNull
    public Outcome.Failure mapThrowable(@Nullable Throwable throwable) {
        // SocketTimeoutException maps to SocketTimeoutError. OfflineError or UnknownHostException
        // maps to a new OfflineError. Anything else, including null, maps to UnknownResourceError.
        return new Outcome.Failure((throwable instanceof SocketTimeoutException ? new SocketTimeoutError() : (throwable instanceof OfflineError || throwable instanceof UnknownHostException ? new OfflineError() : new UnknownResourceError())));
    }
}
