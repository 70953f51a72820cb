// Stand-in for RxAndroidBle's GATT connection to an AXA lock (the RxBleConnection of
// com.polidea.rxandroidble2:mockclient, which is not served here): reads, writes, long writes and
// notifications of SimulatedAxaLock, answered at once. Only what BaseLockDevice/LockBleDevice call.
package bike.donkey.lockkit.stubs;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.polidea.rxandroidble2.ConnectionParameters;
import com.polidea.rxandroidble2.NotificationSetupMode;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleCustomOperation;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble2.internal.Priority;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

final class SimulatedAxaConnection implements RxBleConnection {
    private final SimulatedAxaLock lock;

    SimulatedAxaConnection(SimulatedAxaLock lock) {
        this.lock = lock;
    }

    @Override
    public Single<byte[]> readCharacteristic(UUID uuid) {
        return Single.defer(() -> {
            byte[] value = lock.read(uuid);
            return value != null ? Single.just(value) : Single.error(new BleCharacteristicNotFoundException(uuid));
        });
    }

    @Override
    public Single<byte[]> writeCharacteristic(UUID uuid, byte[] value) {
        return Single.defer(() -> {
            if (!uuid.equals(SimulatedAxaLock.WRITE)) {
                return Single.error(new BleCharacteristicNotFoundException(uuid));
            }
            lock.write(value);
            return Single.just(value);
        });
    }

    // Like RxAndroidBle: emits the notification stream once and stays open until unsubscribed.
    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid, NotificationSetupMode mode) {
        if (!uuid.equals(SimulatedAxaLock.STATUS)) {
            return Observable.error(new BleCharacteristicNotFoundException(uuid));
        }
        // The mode argument is ignored, so no descriptor is written here; in RxAndroidBle the mode
        // decides whether and when the client characteristic configuration descriptor is written
        // before the stream is emitted.
        return Observable.just(lock.notifications()).concatWith(Observable.<Observable<byte[]>>never());
    }

    @Override
    public Observable<Observable<byte[]>> setupNotification(UUID uuid) {
        return setupNotification(uuid, NotificationSetupMode.DEFAULT);
    }

    // The whole value reaches the lock as one write; the builder emits it once when written.
    @Override
    public LongWriteOperationBuilder createNewLongWriteBuilder() {
        return new LongWriteOperationBuilder() {
            private UUID uuid;
            private byte[] bytes;

            @Override public LongWriteOperationBuilder setBytes(byte[] value) { bytes = value; return this; }
            @Override public LongWriteOperationBuilder setCharacteristicUuid(UUID value) { uuid = value; return this; }
            // The batch size is dropped here, unlike RxAndroidBle, which splits the bytes into
            // writes of at most that size (by default the MTU minus three).
            @Override public LongWriteOperationBuilder setMaxBatchSize(int maxBatchSize) { return this; }
            @Override public LongWriteOperationBuilder setCharacteristic(BluetoothGattCharacteristic c) { throw unsupported(); }
            @Override public LongWriteOperationBuilder setWriteOperationRetryStrategy(WriteOperationRetryStrategy s) { throw unsupported(); }
            @Override public LongWriteOperationBuilder setWriteOperationAckStrategy(WriteOperationAckStrategy s) { throw unsupported(); }

            @Override
            public Observable<byte[]> build() {
                return writeCharacteristic(uuid, bytes).toObservable();
            }
        };
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not simulated");
    }

    // --- not called by the SDK ---

    @Override public Single<RxBleDeviceServices> discoverServices() { throw unsupported(); }
    @Override public Single<RxBleDeviceServices> discoverServices(long timeout, TimeUnit timeUnit) { throw unsupported(); }
    @Override public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic c) { throw unsupported(); }
    @Override public Observable<Observable<byte[]>> setupNotification(BluetoothGattCharacteristic c, NotificationSetupMode mode) { throw unsupported(); }
    @Override public Observable<Observable<byte[]>> setupIndication(UUID uuid) { throw unsupported(); }
    @Override public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic c) { throw unsupported(); }
    @Override public Observable<Observable<byte[]>> setupIndication(UUID uuid, NotificationSetupMode mode) { throw unsupported(); }
    @Override public Observable<Observable<byte[]>> setupIndication(BluetoothGattCharacteristic c, NotificationSetupMode mode) { throw unsupported(); }
    @Override public Single<BluetoothGattCharacteristic> getCharacteristic(UUID uuid) { throw unsupported(); }
    @Override public Single<byte[]> readCharacteristic(BluetoothGattCharacteristic c) { throw unsupported(); }
    @Override public Single<byte[]> writeCharacteristic(BluetoothGattCharacteristic c, byte[] value) { throw unsupported(); }
    @Override public Single<byte[]> readDescriptor(UUID service, UUID characteristic, UUID descriptor) { throw unsupported(); }
    @Override public Single<byte[]> readDescriptor(BluetoothGattDescriptor d) { throw unsupported(); }
    @Override public Completable writeDescriptor(UUID service, UUID characteristic, UUID descriptor, byte[] value) { throw unsupported(); }
    @Override public Completable writeDescriptor(BluetoothGattDescriptor d, byte[] value) { throw unsupported(); }
    @Override public Completable requestConnectionPriority(int priority, long delay, TimeUnit timeUnit) { throw unsupported(); }
    @Override public Observable<ConnectionParameters> observeConnectionParametersUpdates() { throw unsupported(); }
    @Override public Single<Integer> readRssi() { throw unsupported(); }
    @Override public Single<Integer> requestMtu(int mtu) { throw unsupported(); }
    /**
     * RxAndroidBle answers the current MTU, 23 until a larger one is negotiated; here the call
     * throws.
     */
    @Override public int getMtu() { throw unsupported(); }
    @Override public <T> Observable<T> queue(RxBleCustomOperation<T> operation) { throw unsupported(); }
    @Override public <T> Observable<T> queue(RxBleCustomOperation<T> operation, Priority priority) { throw unsupported(); }
}
