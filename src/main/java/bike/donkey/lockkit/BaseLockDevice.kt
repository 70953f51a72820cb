/*
 * Manages one BLE lock connection. Construction starts watching connection state and subscribes to
 * a lazily built, shared connection stream that retries GATT status 133 disconnects, reports
 * errors and hands the device to onDeviceReady. Subclasses turn the raw connection into
 * LockConnection values through buildConnection and define how status bytes are parsed and which
 * statuses are accepted. chainConnection, awaitStatusChange and awaitWriteAck read or wait for
 * status notifications and keep lastStatus current, which getLockState reads. All subscriptions
 * share one CompositeDisposable, so dispose or disconnect ends every stream together.
 */
package bike.donkey.lockkit

import android.annotation.SuppressLint
import bike.donkey.lockkit.RxErrors.justOrEmpty
import bike.donkey.lockkit.errors.LockError
import com.jakewharton.rx.replayingShare
import com.polidea.rxandroidble2.NotificationSetupMode
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.plugins.RxJavaPlugins
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@SuppressLint("MissingPermission")
internal abstract class BaseLockDevice(
    onDeviceReady: (LockManager) -> Unit,
    private val device: RxBleDevice,
    private var onError: (LockError) -> Unit,
    private var onDisconnect: (failureMessage: String?) -> Unit
) : LockManager {

    /**
     * Holds -1 until a status is read or notified, so createStatus must handle -1.
     */
    protected var lastStatus: Int = -1
        private set

    /**
     * The name is read once on first use and cached; a null Bluetooth name becomes an empty
     * string.
     */
    private val deviceNameLazy = lazy { readDeviceName() }
    final override fun getDeviceName(): String = deviceNameLazy.value

    protected val disposables = CompositeDisposable()
    final override fun getLockState(): LockState = createStatus(lastStatus)

    /**
     * For each connection emitted, reads the notify characteristic once and parses it. A status
     * listed by supportedStatuses is stored in lastStatus; any other status errors the stream with
     * UnrecognizedSensorStatusException. The connection with its status then goes to
     * conditionFlow, or to justOrEmpty when conditionFlow is null or returns null.
     */
    protected fun chainConnection(
        conditionFlow: (LockConnection.() -> Observable<LockConnection>?)?,
        observable: Observable<LockConnection>
    ) = observable.flatMap {
        it.connection.readCharacteristic(notifyCharacteristicUuid)
            .map { bytes -> parseStatus(bytes) }
            .doOnSuccess { status ->
                if (supportedStatuses().contains(status)) {
                    lastStatus = status
                } else {
                    throw UnrecognizedSensorStatusException(status)
                }
            }
            .map { status -> LockConnection.withSensor(it, status) }
            .flatMapObservable { sensor ->
                conditionFlow?.invoke(sensor) ?: justOrEmpty(sensor)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Built on first access. replayingShare lets getConnection callers share the one BLE
     * connection and receive the last LockConnection without reconnecting.
     */
    private val connectionObservable = lazy {
        this@BaseLockDevice.device.establishConnection(false)
            .timeoutOn(AndroidSchedulers.mainThread())
            .let { retryOnGattError(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable ->
                when {
                    // A timeout disposes everything and reports ConnectionTimeout without calling
                    // onDisconnect. Any other error goes through disconnect with its message.
                    throwable is TimeoutException -> {
                        disposables.dispose()
                        onError(LockError.ConnectionTimeout)
                    }
                    else -> disconnect(throwable.message)
                }
            }
            .doOnNext { onDeviceReady(this) }
            .let { buildConnection(it) }
            .replayingShare()
    }

    // A disconnect with status 133 is retried up to three times after a short delay; a fourth one, like any other
    // error, is passed on.
    private fun retryOnGattError(observable: Observable<RxBleConnection>): Observable<RxBleConnection> {
        return observable.retryWhen { errors ->
            var retries = 0
            // The retries counter lives in the retryWhen handler, so it counts 133 errors across
            // the whole subscription and is not reset after a reconnect succeeds.
            errors.flatMap { throwable ->
                if (throwable is BleDisconnectedException && throwable.state == 133 && retries++ < 3) {
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                } else {
                    Observable.error<Long>(throwable)
                }
            }
        }
    }

    private fun readDeviceName(): String {
        return this@BaseLockDevice.device.bluetoothDevice.name.orEmpty()
    }

    init {
        // Replaces the process-wide RxJava error handler each time a device is created, so errors
        // with no subscriber to receive them are only printed.
        RxJavaPlugins.setErrorHandler { throwable ->
            throwable.printStackTrace()
        }

        // skipWhile ignores states until the first CONNECTED, so the initial disconnected and
        // connecting states do not end the session. After that, a DISCONNECTED state calls
        // disconnect with no message.
        device.observeConnectionStateChanges()
            .skipWhile { it != RxBleConnection.RxBleConnectionState.CONNECTED }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                if (it == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                    disconnect(null)
                }
            }
            .subscribeInto(disposables)

        connectionObservable.value.subscribeInto(disposables)
    }

    protected abstract fun buildConnection(
        observable: Observable<RxBleConnection>
    ): Observable<LockConnection>

    abstract val notifyCharacteristicUuid: UUID

    abstract val writeCharacteristicUuid: UUID

    protected abstract fun supportedStatuses(): IntArray

    protected abstract fun createStatus(status: Int): LockState

    protected abstract fun parseStatus(bytes: ByteArray): Int

    /**
     * With valueToWriteString, its hex text minus dashes is sent as a long write in 20-byte
     * batches, and each time that write emits, valueToWriteHex is written too. For example,
     * "1A-2B" becomes "1A2B", two bytes. Without it, only valueToWriteHex is written.
     * onCommandExecuted runs on the main thread for every write result.
     */
    private fun writeValue(
        lockConnection: LockConnection,
        valueToWriteString: String?,
        valueToWriteHex: String,
        onCommandExecuted: () -> Unit
    ): Observable<ByteArray> {
        val writeObservable = if (valueToWriteString != null) {
            lockConnection.connection
                .createNewLongWriteBuilder()
                .setCharacteristicUuid(writeCharacteristicUuid)
                .setBytes(valueToWriteString.replace("-", "").hexToBytes())
                .setMaxBatchSize(20)
                .build()
                .flatMapSingle {
                    lockConnection.connection.writeCharacteristic(
                        writeCharacteristicUuid,
                        valueToWriteHex.hexToBytes()
                    )
                }
        } else {
            lockConnection.connection.writeCharacteristic(
                writeCharacteristicUuid,
                valueToWriteHex.hexToBytes()
            ).toObservable()
        }
        return writeObservable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onCommandExecuted() }
    }

    protected fun awaitWriteAck(
        lockConnection: LockConnection,
        writeAckStatus: Int,
        valueToWriteString: String?,
        valueToWriteHex: String,
        onCommandExecuted: () -> Unit,
        timeout: Long
    ): Observable<LockConnection> {
        val writeAck = awaitNotification(
            lockConnection, intArrayOf(writeAckStatus), timeout
        )
        val writeValue = writeValue(lockConnection, valueToWriteString, valueToWriteHex, onCommandExecuted)
        // combineLatest emits only after both the notification stream and the write have emitted.
        // After that, each further status up to writeAckStatus is paired with the latest write
        // result, and the notified status, not the requested one, is put into the LockConnection.
        return Observable.combineLatest(writeAck, writeValue, BiFunction<Int, ByteArray, LockConnection> { status, _ ->
            LockConnection.withSensor(lockConnection, status)
        })
    }

    private fun awaitNotification(
        lockConnection: LockConnection,
        targetStatuses: IntArray,
        timeout: Long
    ): Observable<Int> {
        // The timeout sits on the setup stream, which emits once and then stays silent. It
        // therefore works as a deadline counted from setup: a target status must arrive within
        // timeout seconds or the stream fails with TimeoutException. Every status updates
        // lastStatus. For example, with targets [1, 2] and notifications 0, 3, 2, all three are
        // emitted and the stream completes after 2.
        return lockConnection.connection
            .setupNotification(
                notifyCharacteristicUuid,
                NotificationSetupMode.QUICK_SETUP
            )
            .timeout(timeout, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .flatMap { it }
            .map { parseStatus(it) }
            .doOnNext { lastStatus = it }
            .takeUntil { targetStatuses.contains(it) }
    }

    protected fun awaitStatusChange(
        lockConnection: LockConnection,
        targetStatuses: IntArray,
        timeout: Long,
        waitOnly: Boolean
    ): Observable<LockConnection> {
        val awaitStatus = awaitNotification(lockConnection, targetStatuses, timeout)
            .map { LockConnection.withSensor(lockConnection, it) }
        val statusAlreadyMatches = justOrEmpty(lockConnection)
        // When waitOnly is set, leading items whose sensor is not in targetStatuses are dropped,
        // and everything after the first match passes. When it is not set, nothing is skipped.
        return awaitStatus.mergeWith(statusAlreadyMatches)
            .skipWhile { waitOnly && !targetStatuses.contains(it.sensor) }
    }

    protected fun getConnection(): Observable<LockConnection> = connectionObservable.value

    /**
     * Unlike disconnect, this never calls onDisconnect.
     */
    final override fun dispose() {
        disposables.dispose()
    }

    protected fun disconnect(failureMessage: String?) {
        // The isDisposed guard means that when both a state change and an error trigger a
        // disconnect, onDisconnect is called only once.
        if (!disposables.isDisposed) {
            disposables.dispose()
            onDisconnect(failureMessage)
        }
    }

    protected fun reportError(lockError: LockError) {
        onError(lockError)
    }

    /**
     * Replaces the callbacks for all later errors and disconnects and returns this same instance.
     */
    final override fun withOptions(
        onError: LockFailureHandler,
        onDisconnect: DisconnectHandler
    ): LockManager {
        this.onError = onError
        this.onDisconnect = onDisconnect
        return this
    }
}
