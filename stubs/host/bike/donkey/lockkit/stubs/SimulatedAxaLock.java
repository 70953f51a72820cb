// Stand-in for a physical AXA Bluetooth lock (the RxBleDevice that RxAndroidBle's mock client,
// com.polidea.rxandroidble2:mockclient, would describe; that package is not served here).
// It advertises the AXA service under its name, answers the battery (2a19), software revision (2a28)
// and status reads (status on the response characteristic 1524, which it also notifies; writes go to the
// command characteristic 1525), keeps the eKey once the right one is written, accepts each of its passkey segments
// once (only after the eKey), then toggles its status (locked 1/9 -> open 0, open 0/8 -> locked 1)
// and notifies it. A wrong key or a used segment changes nothing. Nothing runs on a timer.
package bike.donkey.lockkit.stubs;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.SparseArray;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.Timeout;
import com.polidea.rxandroidble2.scan.IsConnectable;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;

public final class SimulatedAxaLock implements RxBleDevice {
    static final UUID SERVICE = UUID.fromString("00001523-e513-11e5-9260-0002a5d5c51b");
    static final UUID STATUS = UUID.fromString("00001524-e513-11e5-9260-0002a5d5c51b");
    static final UUID WRITE = UUID.fromString("00001525-e513-11e5-9260-0002a5d5c51b");
    static final UUID BATTERY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID SW_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private static final int RSSI = -60;

    private final String name;
    private final String macAddress;
    private final byte[] key;
    private final byte[][] segments;
    private final boolean[] used;
    private final int battery;
    private final String swRevision;
    private int status;
    private boolean keyAccepted;
    private int connections;
    private BluetoothDevice bluetoothDevice;
    private final PublishSubject<byte[]> notifications = PublishSubject.create();
    private final BehaviorSubject<RxBleConnectionState> connectionState =
            BehaviorSubject.createDefault(RxBleConnectionState.DISCONNECTED);

    /**
     * @param name       advertised name, e.g. "AXA:4B2E"
     * @param key        the eKey the lock expects (hex, dashes ignored)
     * @param passkey    its one-time passkey segments, dash-separated hex ("0a1b2c-3d4e5f-...")
     * @param battery    battery percent read from 2a19
     * @param swRevision software revision read from 2a28 ("1.2": not below SwRevision's 1.2 threshold)
     * @param status     initial status: 0 open, 1 locked, 8 open and waiting for a push, 9 locked
     */
    public SimulatedAxaLock(String name, String key, String passkey, int battery, String swRevision, int status) {
        this.name = name;
        // The MAC comes from the name's hash, so locks with the same name share one address.
        this.macAddress = String.format("02:00:%02X:%02X:%02X:%02X", name.hashCode() >>> 24,
                (name.hashCode() >> 16) & 0xff, (name.hashCode() >> 8) & 0xff, name.hashCode() & 0xff);
        this.key = hexToBytes(key);
        String[] parts = passkey.split("-");
        this.segments = new byte[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            segments[i] = hexToBytes(parts[i]);
        }
        this.used = new boolean[parts.length];
        this.battery = battery;
        this.swRevision = swRevision;
        this.status = status;
    }

    /** A locked lock with 80 % battery and software revision "1.2". */
    public SimulatedAxaLock(String name, String key, String passkey) {
        this(name, key, passkey, 80, "1.2", 1);
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized boolean isKeyAccepted() {
        return keyAccepted;
    }

    public synchronized int getUsedSegments() {
        int count = 0;
        for (boolean u : used) {
            if (u) count++;
        }
        return count;
    }

    /** The lock moved by hand (pushed closed: 1, pulled open: 0): sets the status and notifies it. */
    public void setStatus(int newStatus) {
        synchronized (this) {
            status = newStatus;
        }
        notifications.onNext(new byte[] {(byte) newStatus});
    }

    // --- what the connection reads and writes ---

    synchronized byte[] read(UUID uuid) {
        if (uuid.equals(BATTERY)) return new byte[] {(byte) battery};
        if (uuid.equals(SW_REVISION)) return swRevision.getBytes(StandardCharsets.UTF_8);
        if (uuid.equals(STATUS)) return new byte[] {(byte) status};
        return null;
    }

    void write(byte[] value) {
        boolean changed = false;
        synchronized (this) {
            if (Arrays.equals(value, key)) {
                keyAccepted = true;
            } else if (keyAccepted) {
                for (int i = 0; i < segments.length && !changed; i++) {
                    if (!used[i] && Arrays.equals(value, segments[i])) {
                        used[i] = true;
                        status = (status == 1 || status == 9) ? 0 : 1;
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            notifications.onNext(new byte[] {(byte) getStatus()});
        }
    }

    Observable<byte[]> notifications() {
        return notifications;
    }

    ScanResult advertisement() {
        return new ScanResult(this, RSSI, SystemClock.elapsedRealtimeNanos(),
                ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, new Advertisement(), IsConnectable.CONNECTABLE);
    }

    // --- RxBleDevice ---

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        // Any number of connections may be open at once and are counted; RxAndroidBle fails a
        // second establishConnection on a connected device with BleAlreadyConnectedException.
        RxBleConnection connection = new SimulatedAxaConnection(this);
        return Observable.just(connection)
                .concatWith(Observable.<RxBleConnection>never())
                .doOnSubscribe(d -> connected(1))
                .doOnDispose(() -> connected(-1));
    }

    private void connected(int delta) {
        int count;
        synchronized (this) {
            connections += delta;
            count = connections;
        }
        // State goes straight between DISCONNECTED and CONNECTED; RxAndroidBle also passes through
        // CONNECTING and DISCONNECTING.
        connectionState.onNext(count > 0 ? RxBleConnectionState.CONNECTED : RxBleConnectionState.DISCONNECTED);
    }

    @Override
    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout timeout) {
        // The timeout is ignored, so a connection never fails for taking too long; autoConnect is
        // ignored too.
        return establishConnection(autoConnect);
    }

    @Override
    public Observable<RxBleConnectionState> observeConnectionStateChanges() {
        return connectionState.distinctUntilChanged();
    }

    @Override
    public RxBleConnectionState getConnectionState() {
        return connectionState.getValue();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMacAddress() {
        return macAddress;
    }

    // Robolectric's Bluetooth device; its getName() needs BLUETOOTH_CONNECT granted (API 31+).
    @Override
    public synchronized BluetoothDevice getBluetoothDevice() {
        if (bluetoothDevice == null) {
            bluetoothDevice = ShadowBluetoothDevice.newInstance(macAddress);
            Shadows.shadowOf(bluetoothDevice).setName(name);
        }
        return bluetoothDevice;
    }

    // The same conversion as the SDK's hexToBytes, so the lock sees the bytes the SDK sends.
    private static byte[] hexToBytes(String hex) {
        String s = hex.replace("-", "");
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) + Character.digit(s.charAt(2 * i + 1), 16));
        }
        return data;
    }

    // The advertisement: the AXA service UUID under the lock's name.
    private final class Advertisement implements ScanRecord {
        @Override public int getAdvertiseFlags() { return -1; }
        @Override public List<ParcelUuid> getServiceUuids() { return Collections.singletonList(new ParcelUuid(SERVICE)); }
        @Override public List<ParcelUuid> getServiceSolicitationUuids() { return Collections.emptyList(); }
        @Override public SparseArray<byte[]> getManufacturerSpecificData() { return new SparseArray<>(); }
        @Override public byte[] getManufacturerSpecificData(int manufacturerId) { return null; }
        @Override public Map<ParcelUuid, byte[]> getServiceData() { return Collections.emptyMap(); }
        @Override public byte[] getServiceData(ParcelUuid serviceDataUuid) { return null; }
        @Override public int getTxPowerLevel() { return Integer.MIN_VALUE; }
        @Override public String getDeviceName() { return name; }
        /**
         * No raw advertisement bytes, unlike a real ScanRecord.
         */
        @Override public byte[] getBytes() { return new byte[0]; }
    }
}
