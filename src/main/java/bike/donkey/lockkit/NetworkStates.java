package bike.donkey.lockkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkStates {

    private static final ConnectionState capabilitiesToState(NetworkCapabilities networkCapabilities) {
        if (networkCapabilities == null) {
            return ConnectionState.Disconnected.INSTANCE;
        }
        if (networkCapabilities.hasTransport(0)) {
            return new ConnectionState.Connected(NetworkType.Cellular.INSTANCE);
        }
        if (networkCapabilities.hasTransport(1)) {
            return new ConnectionState.Connected(NetworkType.WiFi.INSTANCE);
        }
        if (networkCapabilities.hasTransport(3)) {
            return new ConnectionState.Connected(NetworkType.Ethernet.INSTANCE);
        }
        if (networkCapabilities.hasTransport(8)) {
            return new ConnectionState.Connected(new NetworkType.Other("USB"));
        }
        return ConnectionState.Disconnected.INSTANCE;
    }

    public static final ConnectionState readCurrentState(Context context) {
        NetworkInfo activeNetworkInfo;
        if (Build.VERSION.SDK_INT >= 23) {
            Object systemService = context.getSystemService("connectivity");
            ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
            return capabilitiesToState(connectivityManager != null ? connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) : null);
        }
        Object systemService2 = context.getSystemService("connectivity");
        ConnectivityManager connectivityManager2 = systemService2 instanceof ConnectivityManager ? (ConnectivityManager) systemService2 : null;
        if (connectivityManager2 == null || (activeNetworkInfo = connectivityManager2.getActiveNetworkInfo()) == null) {
            return ConnectionState.Disconnected.INSTANCE;
        }
        if (!activeNetworkInfo.isConnected()) {
            activeNetworkInfo = null;
        }
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            if (type != 0) {
                return type != 1 ? type != 9 ? new ConnectionState.Connected(new NetworkType.Other(activeNetworkInfo.getTypeName())) : new ConnectionState.Connected(NetworkType.Ethernet.INSTANCE) : new ConnectionState.Connected(NetworkType.WiFi.INSTANCE);
            }
            return new ConnectionState.Connected(NetworkType.Cellular.INSTANCE);
        }
        return ConnectionState.Disconnected.INSTANCE;
    }

    public static final ConnectionState toNetworkState(NetworkCapabilities networkCapabilities) {
        return capabilitiesToState(networkCapabilities);
    }
}
