/*
 * Drives a Bluetooth lock through RxAndroidBle. buildConnection first turns each connection into a
 * LockConnection holding battery level and software revision, and the lock, unlock and state-check
 * flows then chain steps on it that write commands or wait for status changes under timeouts.
 * Status bytes are cut to their low nibble and mapped to LockState: 0 and 8 count as unlocked, 1
 * and 9 as locked. Results reach the caller's callbacks on the Android main thread. Timeouts,
 * missing characteristics and other errors become reportError or disconnect calls or error
 * callbacks, and each flow's subscription is tracked with getDisposables().
 */
package bike.donkey.lockkit;

import bike.donkey.lockkit.errors.LockError;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;
import com.polidea.rxandroidble2.helpers.ValueInterpreter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.UUID;
import java.util.concurrent.TimeoutException;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LockBleDevice extends BaseLockDevice {

    public LockBleDevice(
            @NotNull Function1<? super LockManager, Unit> onDeviceReady,
            @NotNull RxBleDevice device,
            @NotNull Function1<? super LockError, Unit> onError,
            @NotNull Function1<? super String, Unit> onDisconnect) {
        super(onDeviceReady, device, onError, onDisconnect);
    }

    private static final UUID lockServiceUuid;
    private static final UUID altServiceUuid;

    private static final UUID commandCharUuid;
    private static final UUID responseCharUuid;

    /**
     * Instance copies of the characteristic UUIDs, returned by the two overrides below to tell the
     * base class which characteristic receives commands and which one sends notifications.
     */
    @NotNull private final UUID commandUuid = commandCharUuid;
    @NotNull private final UUID responseUuid = responseCharUuid;

    /**
     * Read once per connection in readCharacteristics; a failed battery read is tolerated, but a
     * failed revision read fails the whole connection step.
     */
    private static final UUID softwareRevisionUuid;
    private static final UUID batteryLevelUuid;

    static {
        lockServiceUuid = UUID.fromString("00001523-e513-11e5-9260-0002a5d5c51b");
        altServiceUuid = UUID.fromString("8ec91523-f315-4f60-9fb8-838830daea50");
        commandCharUuid = UUID.fromString("00001525-e513-11e5-9260-0002a5d5c51b");
        responseCharUuid = UUID.fromString("00001524-e513-11e5-9260-0002a5d5c51b");
        softwareRevisionUuid = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
        batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    }

    public static final UUID getLockServiceUuid() {
        return lockServiceUuid;
    }

    public static final UUID getAltServiceUuid() {
        return altServiceUuid;
    }

    @NotNull
    @Override
    public UUID getNotifyCharacteristicUuid() {
        return responseUuid;
    }

    @NotNull
    @Override
    public UUID getWriteCharacteristicUuid() {
        return commandUuid;
    }

    @NotNull
    @Override
    protected int[] supportedStatuses() {
        // createStatus reads this list: 0 and 8 give UNLOCKED, the other listed values (1 and 9)
        // give LOCKED, and any unlisted value, such as 3 or -1, gives NOT_AVAILABLE.
        return new int[] { 0, 1, 8, 9 };
    }

    /**
     * Lock sequence per connection: lockStep acts on the current status, lockRetry writes command
     * 1 if the connection it receives has status 0, and onLockNext reports the result; the timeout
     * values are passed to awaitWriteAck and awaitStatusChange as given.
     */
    @Override
    public void performLock(
            @Nullable String key,
            @NotNull String passKeySegment,
            boolean autoUnlock,
            @Nullable Function2<? super Integer, ? super String, Unit> onUpdate,
            @NotNull Function0<Unit> onCommandExecuted,
            @Nullable Function0<Unit> onFallback,
            @NotNull Function2<? super Boolean, ? super Integer, Unit> onStateChange) {
        Observable connectionObservable = getConnection();

        Observable o = chainConnection(
                conn -> lockStep(onUpdate, autoUnlock, this, key, passKeySegment, onCommandExecuted, (LockConnection) conn),
                connectionObservable);
        Function1 retryStep = conn -> lockRetry(this, key, passKeySegment, onCommandExecuted, (LockConnection) conn);
        // observeOn is placed before doOnNext and the error handlers, so onLockNext, reportError
        // and disconnect all run on the main thread.
        Observable o1 = o.flatMap(conn -> applyFlatMap(retryStep, conn)).observeOn(AndroidSchedulers.mainThread());

        Function1 lockNext = conn -> onLockNext(onFallback, onStateChange, (LockConnection) conn);

        Observable o2 = o1.doOnNext(conn -> invokeLockConsumer(lockNext, conn));
        // A timeout is reported as PostConnectionLockCheckFailed if the last status read was 8,
        // otherwise as LockTimeout; the stream then completes empty, so onLockError never sees it.
        Function1 timeoutHandler = new Function1() {
            @Override
            public final Object invoke(Object value) {
                Throwable th = (Throwable) value;
                if (th instanceof TimeoutException) {
                    LockError err =  LockBleDevice.this.getLastStatus() == 8 ? LockError.PostConnectionLockCheckFailed.INSTANCE
                        : LockError.LockTimeout.INSTANCE;

                    LockBleDevice.this.reportError(err);
                    return Observable.empty();
                }
                return Observable.error(th);
            }
        };

        Observable timeoutHandled = o2.onErrorResumeNext(new Function1Adapter(timeoutHandler));
        // A missing characteristic makes the device disconnect with the exception's message and
        // completes the stream without an error.
        Function1 characteristicHandler = new Function1() {
            @Override
            public final Object invoke(Object value) {
                Throwable thr = (Throwable) value;
                if (thr instanceof BleCharacteristicNotFoundException) {
                    LockBleDevice.this.disconnect(thr.getMessage());
                    return Observable.empty();
                }
                return Observable.error(thr);
            }
        };

        Observable characteristicHandled = timeoutHandled.onErrorResumeNext(new Function1Adapter(characteristicHandler));

        // The two handlers come before doOnObservableError, so only errors they pass on are
        // wrapped as LockCommandError; moving them after it would report a timeout twice.
        RxErrors.subscribeAndTrack(
                RxErrors.doOnObservableError(error -> onLockError(this, (Throwable) error), characteristicHandled),
                getDisposables());
    }

    @NotNull
    @Override
    protected Observable<LockConnection> buildConnection(
            @NotNull Observable<RxBleConnection> connections) {
        // flatMapSingle emits one LockConnection per RxBleConnection, only after both
        // characteristic reads in readCharacteristics finish.
        Function1 readStep = conn -> readCharacteristics(this, (RxBleConnection) conn);
        return connections.flatMapSingle(conn -> applySingleFlatMap(readStep, conn));
    }

    // The status is the low nibble of the first byte.
    @Override
    protected int parseStatus(@NotNull byte[] dataResponse) {
        // Example: a first byte of 25 gives 25 & 15 = 9, because the upper four bits are dropped.
        return ValueInterpreter.getIntValue(dataResponse, ValueInterpreter.FORMAT_UINT8, 0) & 15;
    }

    @NotNull
    @Override
    protected LockState createStatus(int sensorValue) {
        LockState lockState;
        // Example: 8 gives UNLOCKED here; 9 is in supportedStatuses and gives LOCKED; 5 gives
        // NOT_AVAILABLE.
        if (sensorValue == 0 || sensorValue == 8) {
            lockState = LockState.UNLOCKED;
        } else {
            if (ArraysKt.contains(supportedStatuses(), sensorValue)) {
                lockState = LockState.LOCKED;
            } else {
                lockState = LockState.NOT_AVAILABLE;
            }
        }

        return lockState;
    }

    /**
     * Unlock sequence: unlockStep writes command 0 when the lock reports a locked status,
     * onUnlockNext reports success for status 0 or 8, and three error handlers run in order before
     * any remaining error is reported as UnlockCommandError.
     */
    @Override
    public void performUnlock(
            @Nullable String key,
            @NotNull String passKeySegment,
            @Nullable Function2 onUpdate,
            @NotNull Function0 onCommandExecuted,
            @NotNull Function1 onUnlocked) {
        Observable connectionObservable = getConnection();

        Observable o = chainConnection(
                conn -> unlockStep(onUpdate, this, key, passKeySegment, onCommandExecuted, (LockConnection) conn),
                connectionObservable).observeOn(AndroidSchedulers.mainThread());

        Function1 unlockNext = conn -> onUnlockNext(onUnlocked, (LockConnection) conn);
        Observable o1 = o.doOnNext(conn -> invokeConsumer(unlockNext, conn));

        // Order matters: a TimeoutException is consumed here as UnlockTimeout, so the later
        // handlers and onUnlockError only see other errors.
        Function1 handler = new UnlockTimeoutHandler(this);
        Observable result = o1.onErrorResumeNext(new Function1Adapter(handler));

        handler = new CharacteristicNotFoundHandler(this);
        result = result.onErrorResumeNext(new Function1Adapter(handler));

        // A LockError that gets this far is reported as it is, instead of being wrapped by
        // onUnlockError.
        handler = new LockErrorHandler(this);
        result = result.onErrorResumeNext(new Function1Adapter(handler));

        RxErrors.subscribeAndTrack(
                RxErrors.doOnObservableError(error -> onUnlockError(this, (Throwable) error), result),
                getDisposables());
    }

    /**
     * Calls onState with true only when the status read maps to UNLOCKED; an error that reaches
     * the end of the chain makes it false.
     */
    @Override
    public void checkLockState(@NotNull Function1 onState) {
        Observable connectionObservable = getConnection();

        // withLockTimeout waits, with a timeout value of 7, for status 0 or 8, and falls back to
        // the last status read.
        Observable o = chainConnection(
                conn -> withLockTimeout(this, 7L, (LockConnection) conn),
                connectionObservable).observeOn(AndroidSchedulers.mainThread());

        Function1 stateNext = conn -> onStateNext(onState, this, (LockConnection) conn);
        Observable o1 = o.doOnNext(conn -> invokeStateConsumer(stateNext, conn));

        CharacteristicNotFoundHandler errorHandler = new CharacteristicNotFoundHandler(this);
        Observable result = o1.onErrorResumeNext(new Function1Adapter(errorHandler));

        RxErrors.subscribeAndTrack(
                RxErrors.doOnObservableError(error -> onStateError(onState, (Throwable) error), result),
                getDisposables());
    }

    private static final Observable unlockStep(
            Function2 onUpdate,
            LockBleDevice lock,
            String key,
            String passKeySegment,
            Function0 onCommandExecuted,
            LockConnection conn) {
        Observable result;
        if (onUpdate != null) {
            SwRevision swRevision = conn.getSwRevision();

            // onUpdate receives the current status and the revision entry, or null when no
            // revision is set, before any command is written.
            onUpdate.invoke(conn.getSensor(), swRevision != null ? swRevision.getEntry() : null);
        }

        // Only the locked statuses 1 and 9 trigger a write of command 0 with a timeout value of
        // 17; any other status, such as 0 or 8, passes the connection on unchanged.
        switch(conn.getSensor()) {
            case 1:
            case 9:
                result = lock.awaitWriteAck(conn, 0, key, passKeySegment, onCommandExecuted, 17L);
                break;
            default:
                result = RxErrors.justOrEmpty(conn);
        }

        return result;
    }

    private static final Unit onUnlockNext(Function1 onUnlocked, LockConnection conn) {
        // Status 1 or 9 coming out of unlockStep calls nothing here, so onUnlocked runs only for 0
        // or 8.
        if (conn.getSensor() == 0 || conn.getSensor() == 8) {
            onUnlocked.invoke(Boolean.TRUE);
        }

        return Unit.INSTANCE;
    }

    private static final void invokeConsumer(Function1 tmp, Object p0) {
        tmp.invoke(p0);
    }

    private static final Unit onUnlockError(LockBleDevice lock, Throwable err) {
        // Any error not consumed by the three handlers is wrapped in UnlockCommandError.
        lock.reportError(new LockError.UnlockCommandError(err));
        return Unit.INSTANCE;
    }

    private static final Observable lockStep(
            Function2 onUpdate,
            boolean autoUnlock,
            LockBleDevice lock,
            String key,
            String passKeySegment,
            Function0 onCommandExecuted,
            LockConnection conn) {
        Observable result;
        if (onUpdate != null) {
            SwRevision revision = conn.getSwRevision();
            onUpdate.invoke(conn.getSensor(), revision != null ? revision.getEntry() : null);
        }

        // Only status 8 leads to an action: with autoUnlock it writes command 1; with a revision
        // below the threshold it waits for status 0; otherwise it waits for status 1. Any other
        // status passes straight through to lockRetry.
        if (conn.getSensor() == 8 && autoUnlock) {
            result = lock.awaitWriteAck(conn, 1, key, passKeySegment, onCommandExecuted, 20L);
        } else {
            SwRevision swRevision = conn.getSwRevision();
            if (conn.getSensor() == 8
                    && BooleanChecks.orFalse(swRevision != null ? Boolean.valueOf(swRevision.isBelowThreshold()) : null)) {
                result = lock.awaitStatusChange(conn, new int[]{0}, 12L, true);
            } else if (conn.getSensor() == 8) {
                result = lock.awaitStatusChange(conn, new int[]{1}, 17L, false);
            } else {
                result = RxErrors.justOrEmpty(conn);
            }
        }

        return result;
    }

    private static final ObservableSource lockRetry(LockBleDevice lock, String key,
            String passKeySegment, Function0 onCommandExecuted, LockConnection conn) {
        ObservableSource result;

        // Example: a lock that starts at status 0 passes through lockStep unchanged and gets
        // command 1 written here.
        if (conn.getSensor() == 0) {
            result = lock.awaitWriteAck(conn, 1, key, passKeySegment, onCommandExecuted, 20L);
        } else {
            result = RxErrors.justOrEmpty(conn);
        }

        return result;
    }

    /**
     * These adapters cast the Kotlin function result to the type the Rx operator expects, so a
     * wrong return type shows up as a ClassCastException inside the stream.
     */
    private static final ObservableSource applyFlatMap(Function1 fn, Object p0) {
        return (ObservableSource) fn.invoke(p0);
    }

    private static final Unit onLockNext(Function0 onFallback, Function2 onStateChange, LockConnection conn) {
        // Status 1 reports a locked state with the battery level; status 8 calls onFallback if one
        // was given; any other status, including 9, triggers no callback.
        switch(conn.getSensor()) {
            case 1:
                onStateChange.invoke(Boolean.TRUE, conn.getBattery());
                break;
            case 8:
                if (onFallback != null) {
                    onFallback.invoke();
                }
                break;
        }

        return Unit.INSTANCE;
    }

    private static final void invokeLockConsumer(Function1 tmp, Object p0) {
        tmp.invoke(p0);
    }

    private static final Unit onLockError(LockBleDevice lock, Throwable err) {
        // Receives only errors that the timeout and characteristic handlers passed on.
        lock.reportError(new LockError.LockCommandError(err));
        return Unit.INSTANCE;
    }

    private static final Observable withLockTimeout(LockBleDevice lock, long timeout,
                                                    LockConnection conn) {
        // The last argument is true here, as in the revision-below-threshold lock wait, but false
        // in the plain status-8 lock wait.
        Observable statusChange = lock.awaitStatusChange(conn, new int[]{0, 8}, timeout, true);

        Function1 fallback = error -> withLastStatus(conn, lock, (Throwable) error);
        // onErrorReturn replaces every error, not only timeouts, so this step never fails the
        // state-check stream by itself.
        return statusChange.onErrorReturn(error -> applyErrorReturn(fallback, error));
    }

    // On failure the connection is reported with the last status read from the lock.
    private static final LockConnection withLastStatus(LockConnection conn, LockBleDevice lock, Throwable error) {
        return LockConnection.withSensor(conn, lock.getLastStatus());
    }

    private static final LockConnection applyErrorReturn(Function1 fn, Object p0) {
        return (LockConnection) fn.invoke(p0);
    }

    private static final Unit onStateNext(Function1 onState, LockBleDevice lock, LockConnection conn) {
        onState.invoke(lock.createStatus(conn.getSensor()) == LockState.UNLOCKED);
        return Unit.INSTANCE;
    }

    private static final void invokeStateConsumer(Function1 tmp, Object p0) {
        tmp.invoke(p0);
    }

    private static final Unit onStateError(Function1 onState, Throwable error) {
        // Reports false, meaning "not unlocked", even when the real state is unknown.
        onState.invoke(Boolean.FALSE);
        return Unit.INSTANCE;
    }

    private static final SingleSource readCharacteristics(final LockBleDevice lock,
            final RxBleConnection conn) {
        // A failed battery read becomes an empty array, which createConnection turns into a null
        // battery level.
        Single battery = conn.readCharacteristic(batteryLevelUuid)
                .onErrorReturnItem(new byte[0]);
        Single swRevision = conn.readCharacteristic(softwareRevisionUuid);

        Function2 combiner = (batteryValue, revisionValue) ->
                createConnection(conn, lock, (byte[]) batteryValue, (byte[]) revisionValue);
        // zip waits for both reads and fails if the revision read fails.
        return Single.zip(battery, swRevision, (first, second) -> applyZip(combiner, first, second));
    }

    // An empty battery read means the battery level is not available.
    private static final LockConnection createConnection(RxBleConnection conn, LockBleDevice lock,
            byte[] battery, byte[] swRevision) {
        // The status starts at -1, a value that createStatus maps to NOT_AVAILABLE; the battery
        // value is the first byte read as unsigned.
        return new LockConnection(
                conn,
                battery.length == 0 ? null : ValueInterpreter
                    .getIntValue(battery, ValueInterpreter.FORMAT_UINT8, 0),
                new SwRevision(ValueInterpreter
                    .getStringValue(swRevision, 0)),
                -1
        );
    }

    private static final LockConnection applyZip(Function2 fn, Object p0, Object p1) {
        return (LockConnection) fn.invoke(p0, p1);
    }

    private static final SingleSource applySingleFlatMap(Function1 fn, Object p0) {
        return (SingleSource) fn.invoke(p0);
    }
}
