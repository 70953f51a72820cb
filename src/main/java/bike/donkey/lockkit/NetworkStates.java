/*
 * Converts the platform's network information into a ConnectionState with a NetworkType.
 * readCurrentState takes a one-off snapshot of the active network and is used to seed
 * ConnectionMonitor. toNetworkState converts the capabilities delivered to its network callback.
 * Both capability paths go through capabilitiesToState, so they classify transports in the same
 * priority order.
 */
package bike.donkey.lockkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkStates {

    /**
     * Checks transports in a fixed order (cellular, Wi-Fi, Ethernet, USB) and returns the first
     * match. A network that reports both cellular and Wi-Fi is therefore classed as Cellular. Null
     * capabilities, or any transport not listed, give Disconnected.
     */
    private static final ConnectionState capabilitiesToState(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities == null) {
            return ConnectionState.Disconnected.INSTANCE;
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return new ConnectionState.Connected(NetworkType.Cellular.INSTANCE);
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return new ConnectionState.Connected(NetworkType.WiFi.INSTANCE);
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return new ConnectionState.Connected(NetworkType.Ethernet.INSTANCE);
        }
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB)) {
            return new ConnectionState.Connected(new NetworkType.Other("USB"));
        }
        return ConnectionState.Disconnected.INSTANCE;
    }

    public static final ConnectionState readCurrentState(Context context) {
        NetworkInfo activeNetworkInfo;
        // From API 23 the capabilities of the active network are classified. A missing
        // connectivity service passes null, which gives Disconnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
            return capabilitiesToState(connectivityManager != null ? connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) : null);
        }
        // Older releases fall back to the legacy NetworkInfo API. A missing service or no active
        // network means Disconnected.
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        if (connectivityManager == null || (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) == null) {
            return ConnectionState.Disconnected.INSTANCE;
        }
        // An active network that is not connected is treated the same as having none.
        if (!activeNetworkInfo.isConnected()) {
            activeNetworkInfo = null;
        }
        if (activeNetworkInfo != null) {
            // Mobile maps to Cellular, and Wi-Fi and Ethernet map to their own types. Any other
            // legacy type becomes Other and carries the platform's type name.
            int type = activeNetworkInfo.getType();
            if (type != ConnectivityManager.TYPE_MOBILE) {
                return type != ConnectivityManager.TYPE_WIFI ? type != ConnectivityManager.TYPE_ETHERNET ? new ConnectionState.Connected(new NetworkType.Other(activeNetworkInfo.getTypeName())) : new ConnectionState.Connected(NetworkType.Ethernet.INSTANCE) : new ConnectionState.Connected(NetworkType.WiFi.INSTANCE);
            }
            return new ConnectionState.Connected(NetworkType.Cellular.INSTANCE);
        }
        return ConnectionState.Disconnected.INSTANCE;
    }

    /**
     * Public entry point for callback-delivered capabilities. It applies the same rules as the
     * snapshot path.
     */
    public static final ConnectionState toNetworkState(NetworkCapabilities networkCapabilities) {
        return capabilitiesToState(networkCapabilities);
    }
}
