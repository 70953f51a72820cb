// Stand-in for RxBleClient.create(context) (RxAndroidBle's own mock client,
// com.polidea.rxandroidble2:mockclient, is not served here): a Bluetooth radio whose scan finds
// the given simulated AXA locks. The host binds it in the SDK's Koin (SimulatedBle.koinModule).
package bike.donkey.lockkit.stubs;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class SimulatedBleClient extends RxBleClient {
    private final List<SimulatedAxaLock> locks;
    private volatile State state = State.READY;
    private final PublishSubject<State> stateChanges = PublishSubject.create();

    public SimulatedBleClient(SimulatedAxaLock... locks) {
        this.locks = Arrays.asList(locks);
    }

    /** E.g. BLUETOOTH_NOT_ENABLED for Bluetooth off; READY by default. */
    public void setState(State newState) {
        state = newState;
        stateChanges.onNext(newState);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public Observable<State> observeStateChanges() {
        return stateChanges;
    }

    // Each lock in range is seen once; like a real scan, it never completes.
    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        // Scan filters and settings are ignored, so every lock is found; RxAndroidBle passes on
        // only matching devices and reports one again for each advertisement it hears.
        return Observable.fromIterable(locks)
                .map(SimulatedAxaLock::advertisement)
                .concatWith(Observable.<ScanResult>never());
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not simulated");
    }

    // --- not called by the SDK ---

    @Override public RxBleDevice getBleDevice(String macAddress) { throw unsupported(); }
    @Override public Set<RxBleDevice> getBondedDevices() { throw unsupported(); }
    @Override public Set<RxBleDevice> getConnectedPeripherals() { throw unsupported(); }
    @Override public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) { throw unsupported(); }
    @Override public BackgroundScanner getBackgroundScanner() { throw unsupported(); }
    @Override public boolean isScanRuntimePermissionGranted() { throw unsupported(); }
    @Override public boolean isConnectRuntimePermissionGranted() { throw unsupported(); }
    @Override public String[] getRecommendedScanRuntimePermissions() { throw unsupported(); }
    @Override public String[] getRecommendedConnectRuntimePermissions() { throw unsupported(); }
}
