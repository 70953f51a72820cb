// Stand-in for the Linka kit's api.LinkaMerchantAPIServiceImpl, the client of the Linka merchant server.
// Here the server is in the process: it knows the Linka locks the host registered (MAC address + access token),
// pairs a lock only for its own access token (else 504 invalid token; 404 unknown lock; 600 for lock numbers,
// which it doesn't know) and hands back a controller of that lock. Answers arrive on the main looper.
package com.pritazo.linkaapikit.module.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pritazo.linkaapikit.module.model.Linka;
import com.pritazo.linkaapikit.module.widget.LockController;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class LinkaMerchantAPIServiceImpl {

    public interface LinkaMerchantAPICallbacks {
        void callback(Linka linka, boolean success, boolean triggerError, int statusCode);
        void progressCallback(boolean inProgress, int level);
        void successCallback(LockController lockController);
    }

    static final Map<String, Linka> locks = new HashMap<>();
    static String accessToken;

    // The host's way to tell the server which Linka lock exists; registering a MAC again gives a fresh (locked) lock.
    public static void registerLock(String macAddress, String lockAccessToken) {
        locks.put(macAddress.toUpperCase(), new Linka(macAddress.toUpperCase(), lockAccessToken));
    }

    public static void saveAccessToken(String token) {
        accessToken = token;
    }

    public static void tryPreparePairingUpV2(final String macAddress, final LinkaMerchantAPICallbacks callbacks) {
        later(new Runnable() {
            @Override
            public void run() {
                Linka linka = locks.get(macAddress.toUpperCase());
                int status = statusOf(linka);
                if (status != 200) {
                    callbacks.callback(linka, false, true, status);
                    return;
                }
                callbacks.progressCallback(true, 0);
                callbacks.progressCallback(true, 1);
                callbacks.successCallback(new LockController(linka));
            }
        });
    }

    public static void pairUpWithLockNumber(int lockNumber, final LinkaMerchantAPICallbacks callbacks) {
        later(new Runnable() {
            @Override
            public void run() {
                callbacks.callback(null, false, true, 600);
            }
        });
    }

    public static void sdk_remote_unlock(Linka linka, ResponseCallback<LinkaMerchantAPIServiceResponse> callback) {
        answer(linka, new LinkaMerchantAPIServiceResponse(), callback);
    }

    public static void set_deploy_state(String macAddress, boolean deductFromPool, ResponseCallback<LinkaMerchantlockAPIServiceResponse> callback) {
        answer(locks.get(macAddress), new LinkaMerchantlockAPIServiceResponse(), callback);
    }

    public static void clear_keys_server(String macAddress, ResponseCallback<LinkaMerchantlockAPIServiceResponse> callback) {
        answer(locks.get(macAddress), new LinkaMerchantlockAPIServiceResponse(), callback);
    }

    public static void fix_keys_server(String macAddress, String crc, ResponseCallback<LinkaMerchantlockAPIServiceResponse> callback) {
        answer(locks.get(macAddress), new LinkaMerchantlockAPIServiceResponse(), callback);
    }

    public static void keyfob_revoke(String macAddress, ResponseCallback<LinkaMerchantlockAPIServiceResponse> callback) {
        answer(locks.get(macAddress), new LinkaMerchantlockAPIServiceResponse(), callback);
    }

    public static boolean check(Response<?> response, boolean showError, Context context) {
        return response != null && response.isSuccessful();
    }

    static int statusOf(Linka linka) {
        if (linka == null) {
            return 404;
        }
        if (accessToken == null || !accessToken.equals(linka.accessToken)) {
            return 504;
        }
        return 200;
    }

    static <T> void answer(final Linka linka, final T body, final ResponseCallback<T> callback) {
        if (callback == null) {
            return;
        }
        later(new Runnable() {
            @Override
            public void run() {
                int status = statusOf(linka);
                if (status == 200) {
                    callback.onResponse(Response.success(body));
                } else {
                    callback.onError(status, "Error " + status);
                }
            }
        });
    }

    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
