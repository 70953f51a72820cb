/*
 * Answers lock-status queries about Bluetooth, location permission and internet connectivity.
 * Connectivity is held in a state flow that is seeded from NetworkStates.readCurrentState at
 * construction and then updated by a network callback; isOnline only reads that flow. The monitor
 * must be attached as a lifecycle observer: ON_CREATE registers the callback for internet-capable
 * networks and ON_DESTROY unregisters it. Without those events the flow keeps its initial
 * snapshot.
 */
package bike.donkey.lockkit;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectionMonitor implements LockStatusQuery, LifecycleEventObserver {

    @NotNull
    private final Context context;
    @Nullable
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Evaluated once, on the first Bluetooth query. Emulators and Espresso runs count as having
     * Bluetooth enabled.
     */
    @NotNull
    private final Lazy<Boolean> emulatorOrTest;
    /**
     * Latest connectivity. The network callback writes it and isOnline reads it.
     */
    @NotNull
    private final MutableStateFlow<ConnectionState> networkState;
    /**
     * The same instance must be passed to both register and unregister, so it is created once here
     * and kept.
     */
    @NotNull
    private final ConnectivityManager.NetworkCallback networkCallback;

    public ConnectionMonitor(@NotNull final Context context, @Nullable final BluetoothAdapter bluetoothAdapter) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.emulatorOrTest = LazyKt.lazy(ConnectionMonitor::isEmulatorOrTest);
        this.networkState = StateFlowKt.MutableStateFlow(NetworkStates.readCurrentState(context));
        this.networkCallback = new ConnectivityManager.NetworkCallback() {
            // Networks that are currently up, keyed to their transport type
            private final LinkedHashMap<Network, NetworkType> networks = new LinkedHashMap<>();

            // Drops the lost network, then falls back to the earliest-inserted network still
            // tracked. For example, if cellular and then Wi-Fi were recorded and Wi-Fi is lost,
            // the state becomes Connected(Cellular). With nothing left the state becomes
            // Disconnected.
            public void onLost(@NotNull Network network) {
                this.networks.remove(network);
                if (this.networks.isEmpty()) {
                    networkState.setValue(ConnectionState.Disconnected.INSTANCE);
                } else {
                    networkState.setValue(new ConnectionState.Connected(CollectionsKt.first(this.networks.values())));
                }
            }

            // Every capability change overwrites the published state, even when the result is
            // Disconnected. Only networks that map to a Connected type are recorded, and a
            // Disconnected result leaves any earlier entry for the same network in place.
            public void onCapabilitiesChanged(@NotNull Network network, @NotNull NetworkCapabilities networkCapabilities) {
                ConnectionState state = NetworkStates.toNetworkState(networkCapabilities);
                ConnectionState.Connected connected = state instanceof ConnectionState.Connected ? (ConnectionState.Connected) state : null;
                NetworkType type = connected != null ? connected.getType() : null;
                if (type != null) {
                    this.networks.put(network, type);
                }
                networkState.setValue(state);
            }
        };
    }

    private static final boolean isEmulatorOrTest() {
        return EmulatorDetector.INSTANCE.isEmulator() || EmulatorDetector.INSTANCE.isEspressoPresent();
    }

    @Override
    public boolean isBluetoothEnabled() {
        // The OR short-circuits, so the adapter is not consulted on an emulator or in a test. A
        // missing adapter yields null, which orFalseLegacy turns into false.
        return this.emulatorOrTest.getValue() || BooleanChecks.orFalseLegacy(this.bluetoothAdapter != null ? Boolean.valueOf(this.bluetoothAdapter.isEnabled()) : null);
    }

    @Override
    public boolean hasLocationPermission() {
        // A grant for either fine or coarse location is enough.
        return (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public boolean isOnline() {
        // Reflects the last callback result or the construction-time snapshot; it does not query
        // the system.
        return this.networkState.getValue() instanceof ConnectionState.Connected;
    }

    public void onStateChanged(@NotNull LifecycleOwner owner, @NotNull Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                // Registers only for networks with the internet capability. If the connectivity
                // service is unavailable, nothing is registered and the state stays at its initial
                // value.
                Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
                if (connectivityManager != null) {
                    connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), this.networkCallback);
                    return;
                }
                return;
            case ON_DESTROY:
                // Unregisters the callback instance that was registered on ON_CREATE.
                Object systemService2 = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                ConnectivityManager connectivityManager2 = systemService2 instanceof ConnectivityManager ? (ConnectivityManager) systemService2 : null;
                if (connectivityManager2 != null) {
                    connectivityManager2.unregisterNetworkCallback(this.networkCallback);
                    return;
                }
                return;
            // Other lifecycle events leave the registration unchanged.
            default:
                return;
        }
    }
}
