/*
 * Scans for Bluetooth LE lock devices, picks the one matching a requested identifier and connects
 * it by resolving a LockBleDevice through Koin. Each call to start disposes any running chain and
 * hands a deferred runConnection to queue. runConnection maps the client's state to a scan or an
 * error, decodes results into LockDevice values, filters and gates them by signal strength, and
 * passes the chosen device to connectDevice. The only mutable state is connection, the
 * subscription of the current chain, which start and stop replace. Errors become LockError values
 * through toLockError, which checks Bluetooth permissions before looking at the state.
 */
package bike.donkey.lockkit

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import bike.donkey.lockkit.errors.LockError
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.koin.core.component.get
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

class LockConnector(private val bleClient: RxBleClient, private val context: Context) :
    LockScanner {
    /**
     * Set only by runConnection; start and stop dispose and clear it, so at most one chain from
     * this connector stays subscribed.
     */
    private var connection: Disposable? = null
    private val queue = TimeoutTimer()

    init {
        // RxJava's error handler is global, so this replaces it for the whole process and
        // undeliverable errors from any stream are only printed.
        RxJavaPlugins.setErrorHandler(::logError)
    }

    override fun stop() {
        // stop still passes an action, a no-op, through queue, so stop and start go through the
        // same scheduling path.
        val startOp = NoOpCallbacks.getNoOpAction()
        if (connection != null && !connection!!.isDisposed) {
            connection?.dispose()
        }
        connection = null
        queue.scheduleAfterDelay(startOp)
    }

    override fun start(
        identifier: LockIdentifier.LockName,
        onConnect: () -> Unit,
        onReady: (LockManager) -> Unit,
        onError: LockFailureHandler,
        onLockFound: StateChangeHandler,
        onRssiExceeded: ConnectionUpdateAdapter,
        onMessage: DisconnectHandler,
        timeout: Long?
    ) {
        // The lambda is deferred, so runConnection runs only when queue invokes it, after the old
        // chain is disposed; start always enables the RSSI gate.
        val startOp = {
            runConnection(
                onLockFound,
                identifier,
                true,
                onRssiExceeded,
                timeout,
                onConnect,
                onReady,
                onError,
                onMessage
            )
        }
        // Disposing first stops the old scan from delivering callbacks while the new operation
        // waits in queue.
        if (connection != null && !connection!!.isDisposed) {
            connection?.dispose()
        }
        connection = null
        queue.scheduleAfterDelay(startOp)
    }

    /**
     * READY starts a low-latency scan; any other state becomes an error with no cause, mapped by
     * toLockError.
     */
    private fun scanOrError(state: RxBleClient.State): Observable<ScanResult> {
        return if (state == RxBleClient.State.READY) {
            val scanSettings =
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            bleClient.scanBleDevices(
                scanSettings
            )
        } else {
            Observable.error(toLockError(state, null))
        }
    }

    private fun scanDevices(state: Observable<RxBleClient.State>): Observable<ScanResult> {
        return state
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap { bleState -> scanOrError(bleState) }
    }

    private fun toLockError(state: RxBleClient.State, err: Throwable?): LockError {
        // On Android 12 (S) and later both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted;
        // earlier versions check only BLUETOOTH_ADMIN.
        val permissionGranted =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED
            } else ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_ADMIN
            ) == PackageManager.PERMISSION_GRANTED
        // A missing permission wins over every state, even READY.
        if (!permissionGranted) {
            return LockError.BluetoothUnauthorized
        } else {
            // Unlisted states, such as READY when reached from handleError, give a FatalError
            // carrying the cause's message, or null with no cause.
            return when (state) {
                RxBleClient.State.BLUETOOTH_NOT_AVAILABLE -> LockError.FatalError(LockError.BLUETOOTH_NOT_AVAILABLE)
                RxBleClient.State.LOCATION_PERMISSION_NOT_GRANTED -> LockError.LocationPermission
                RxBleClient.State.BLUETOOTH_NOT_ENABLED -> LockError.BluetoothOff
                RxBleClient.State.LOCATION_SERVICES_NOT_ENABLED -> LockError.LocationOff
                else -> LockError.FatalError(err?.message)
            }
        }
    }

    private fun logError(err: Throwable) {
        err.printStackTrace()
    }

    private fun runConnection(
        onLockFound: (LockDevice) -> Unit,
        identifier: LockIdentifier,
        rssiFilterEnabled: Boolean,
        onRssiExceeded: (Int) -> Unit,
        timeout: Long?,
        onConnect: () -> Unit,
        onReady: (LockManager) -> Unit,
        onError: (LockError) -> Unit,
        onMessage: (String) -> Unit
    ) {
        // onLockFound sees every decoded device before matching; a LockName matches only by name,
        // and OnlineProviderApiId compares providerName and apiId against the device's module id
        // or address.
        val scanResults =
            scanDevices(bleClient.state.asObservable())
                .observeOn(Schedulers.computation())
                .toLockDevices()
                .doOnNext { lock -> onLockFound(lock) }
                .filter { lock ->
                    when (identifier) {
                        is LockIdentifier.LockName -> identifier.name == lock.name
                        // device types are matched by position: 4 carries a module id, 5 is TFT100
                        is LockIdentifier.OnlineProviderApiId -> when (lock.deviceType.ordinal) {
                            4 -> identifier.providerName == LockDevice.ProtocolKind.COMODULE.value && identifier.apiId == lock.comoduleData?.deviceId
                            5 -> identifier.providerName == LockDevice.ProtocolKind.LINKA.value && identifier.apiId == lock.address
                            else -> false
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(Predicate<LockDevice> { lock ->
                    if (rssiFilterEnabled && lock.rssi < -80) {
                        // The first matched device at -80 or stronger ends the stream and becomes
                        // lastElement's result; a weaker one, say -85, calls onRssiExceeded(-85)
                        // and scanning goes on.
                        onRssiExceeded(lock.rssi)
                        false
                    } else true
                })
                .compose {
                    // timeout counts seconds between matched devices, not over the whole search; a
                    // null timeout leaves the search open-ended.
                    if (timeout != null) {
                        it.timeout(timeout, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    } else it
                }
                .lastElement()
                .doOnSuccess { lock ->
                    connectDevice(
                        lock,
                        onConnect,
                        onReady,
                        onError,
                        onMessage
                    )
                }
                .onErrorResumeNext(Function1Adapter(SearchTimeoutHandler(onError)) as Function<Throwable, MaybeSource<LockDevice>>)

        // Errors reaching onErrorResumeNext go to a SearchTimeoutHandler built around onError;
        // anything still escaping is routed through handleError.
        this.connection = scanResults.subscribeCatching { err -> handleError(onError, err) }.tracked()
    }

    private fun connectDevice(
        lock: LockDevice,
        onConnect: () -> Unit,
        onReady: (LockManager) -> Unit,
        onError: (LockError) -> Unit,
        onMessage: (String) -> Unit
    ) {
        // onConnect fires before the manager lookup, so it is called even when onError follows for
        // an unsupported device type.
        onConnect()
        // the manager is picked by the position of the device type
        when (lock.deviceType.ordinal) {
            // The resolved LockBleDevice is not kept here; onReady reaches it only as its first
            // Koin parameter.
            3 -> {
                val parameters = { buildScanParams(onReady, lock, onError, onMessage) }
                // resolve from the lock kit's own Koin context, falling back to this component's
                try {
                    DonkeyKoin.getKoin().koin.get<LockBleDevice>(parameters = parameters)
                } catch (e: Throwable) {
                    get<LockBleDevice>(parameters = parameters)
                }
            }
            else -> onError(LockError.FatalError(LockError.NO_LOCK_MANAGER_AVAILABLE))
        }
    }

    private fun handleError(onError: (LockError) -> Unit, err: Throwable) {
        val state = bleClient.state
        // A LockError passes unchanged; other errors are mapped with the current state, so a scan
        // failure while Bluetooth is off becomes BluetoothOff if permissions are granted.
        val error = err as? LockError ?: toLockError(state, err)
        onError(error)
    }

    /**
     * parametersOf keeps positional order, so consumers receive onConnection, the device's
     * bleDevice, onError and onDisconnected in that order.
     */
    private fun buildScanParams(
        onConnection: (LockManager) -> Unit,
        lock: LockDevice,
        onError: (LockError) -> Unit,
        onDisconnected: (String) -> Unit
    ): ParametersHolder =
        parametersOf(onConnection, lock.bleDevice, onError, onDisconnected)
}
