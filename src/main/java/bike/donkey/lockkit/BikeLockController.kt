/*
 * Adapts a Bluetooth lock connection service to the LockManager interface and runs lock and unlock
 * work as coroutines. The controller registers itself as both the success and the error callback
 * of LockConnectionService; each callback writes a LinkaState into state, and lock, unlock and
 * query results also update lockState. unlockWithKey and lockWithKey launch UnlockProcess or
 * ConnectLockCoroutine on this scope and pass the controller itself to them. toLockError turns a
 * failure state into a LockError. dispose should come last, because it disconnects and cancels the
 * scope that every launched process runs in.
 */
package bike.donkey.lockkit

import android.content.Context

import bike.donkey.lockkit.errors.LockError

import com.pritazo.linkaapikit.module.model.LockConnectionService

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class BikeLockController(
    context: Context,
    private val deviceName: String,
    internal val settings: MapSource
) :
    LockManager,
    CoroutineScope,
    LockConnectionService.SuccessCallbacks,
    LockConnectionService.ErrorCallbacks {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope or its siblings,
     * and Main makes launched processes start on the main thread.
     */
    private val scopeContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    /**
     * StateFlow keeps only the latest value and skips a value equal to the current one, so the
     * same singleton reported twice in a row reaches collectors once.
     */
    internal val state: MutableStateFlow<LinkaState> = MutableStateFlow(LinkaState.NoLockState.INSTANCE)
    internal val connectionService: LockConnectionService

    internal var lockJob: Job? = null
    /**
     * Only setBatteryPercent writes this field; onBatteryPercent puts the reading into state
     * instead.
     */
    internal var batteryPercent: Int? = null

    init {
        // The controller is passed twice because it implements both callback interfaces, and
        // deviceName is given to the service as the lock's MAC address.
        connectionService = LockConnectionService(context, this, this)
        connectionService.setLinkaMacAddress(deviceName)
        connectionService.DisableAutomaticDisconnect = false
        connectionService.AllowLockingInBackground = true
    }

    override fun checkLockState(onResult: (Any?) -> Any?) {
    }

    @Deprecated(
        "Unsupported",
        ReplaceWith("fun unlock(updates: (CoreConnectionUpdate) -> Unit, response: (isSuccess: Boolean, battery: Int?) -> Unit)")
    )
    override fun performUnlock(
        lockID: String?,
        accessToken: String,
        onUpdate: ((Any?, Any?) -> Any?)?,
        onSuccess: () -> Any?,
        onFailure: (Any?) -> Any?
    ) {
    }

    @Deprecated(
        "Unsupported",
        ReplaceWith("fun lock(updates: (CoreConnectionUpdate) -> Unit, response: (isSuccess: Boolean, battery: Int?) -> Unit)")
    )
    override fun performLock(
        lockID: String?,
        accessToken: String,
        retry: Boolean,
        onUpdate: ((Int?, String?) -> Unit)?,
        onSuccess: () -> Unit,
        onFailure: (() -> Unit)?,
        onResult: (isSuccess: Boolean, battery: Int?) -> Unit
    ) {
    }

    override val coroutineContext: CoroutineContext
        get() = scopeContext

    /**
     * Stays NOT_AVAILABLE until the service reports a lock, unlock or query result.
     */
    private var lockState: LockState = LockState.NOT_AVAILABLE

    override fun getDeviceName(): String = deviceName

    override fun getLockState(): LockState = lockState

    fun setBatteryPercent(percentage: Int) {
        batteryPercent = percentage
    }

    /**
     * A null key fails at once with OutOfKeys and never reaches the service; otherwise
     * UnlockProcess runs as a coroutine in this scope.
     */
    fun unlockWithKey(onUpdate: (ConnectionListener) -> Unit, key: String?, onResult: (Result<Int>) -> Unit) {
        if (key == null) {
            onResult(Result.failure(LockError.OutOfKeys))
            return
        }
        launch(block = UnlockProcess(this, onUpdate, key, onResult))
    }

    fun lockWithKey(onUpdate: (ConnectionListener) -> Unit, key: String?, onResult: (Result<Int>) -> Unit) {
        if (key == null) {
            onResult(Result.failure(LockError.OutOfKeys))
            return
        }
        // ConnectLockCoroutine yields a nullable count, and null becomes 0, so success(null)
        // reaches onResult as success(0); a failure passes through unchanged.
        launch(block = ConnectLockCoroutine(this, onUpdate, key) { result -> onResult(result.map { it ?: 0 }) })
    }

    override fun withOptions(
        failureHandler: LockFailureHandler,
        disconnectHandler: DisconnectHandler
    ): LockManager {
        // The handlers are not stored, and the same instance is returned.
        return this
    }

    override fun dispose() {
        // The service disconnects first, and then cancel() stops the SupervisorJob and every
        // process launched by lockWithKey or unlockWithKey; a later launch on this scope is
        // cancelled at once.
        connectionService.DisableAutomaticDisconnect = false
        connectionService.onDisconnect()
        cancel()
    }

    override fun onPairingSuccess() {
        state.value = OnPairingSuccess.INSTANCE
    }

    override fun onScanFound() {
        state.value = OnScanFound.INSTANCE
    }

    override fun onConnected() {
        state.value = OnConnected.INSTANCE
    }

    override fun onBatteryPercent(percentage: Int) {
        // The lambda ignores the previous value, so this has the same effect as assigning the
        // value directly.
        state.update { OnBatteryPercent(percentage) }
    }

    override fun onUnlockStarted() {
        state.value = OnUnlockStarted.INSTANCE
    }

    override fun onLockStarted() {
        state.value = OnLockStarted.INSTANCE
    }

    override fun onLock() {
        lockState = LockState.LOCKED
        state.value = OnLock.INSTANCE
    }

    override fun onUnlock() {
        lockState = LockState.UNLOCKED
        state.value = OnUnlock.INSTANCE
    }

    override fun onQueryLocked() {
        // Sets the same LOCKED value as onLock but emits a different state, so collectors can tell
        // a query answer from a finished lock action.
        lockState = LockState.LOCKED
        state.value = LockedState.INSTANCE
    }

    override fun onQueryUnlocked() {
        lockState = LockState.UNLOCKED
        state.value = UnlockedState.INSTANCE
    }

    override fun errorInternetOff() {
        state.value = InternetOff.INSTANCE
    }

    override fun onInvalidMac() {
        state.value = InvalidMacAddress.instance
    }

    override fun pairTimeout() {
        state.value = PairTimeout.INSTANCE
    }

    override fun onScanTimeout() {
        state.value = ScanTimeout.INSTANCE
    }

    override fun errorEmptymacAddress() {
        state.value = EmptyMacAddress.INSTANCE
    }

    override fun errorBluetoothOff() {
        state.value = BluetoothOff.INSTANCE
    }

    override fun errorLocationOff() {
        state.value = LocationOffFailure.INSTANCE
    }

    override fun errorGpsOff() {
        // GPS off and location off share one state, so toLockError cannot tell them apart.
        state.value = LocationOffFailure.INSTANCE
    }

    override fun errorInvalidAccessToken() {
        state.value = InvalidAccessToken.INSTANCE
    }

    override fun errorMacAddress(macAddress: String?) {
        state.value = MacAddressError(macAddress)
    }

    override fun errorConnectionTimeout() {
        state.value = ConnectionTimeout.INSTANCE
    }

    override fun errorUnexpectedDisconnect() {
        state.value = UnexpectedDisconnect.INSTANCE
    }

    override fun errorLockingTimeout() {
        state.value = LockingTimeout.INSTANCE
    }

    override fun errorUnlockingTimeout() {
        state.value = UnlockingTimeout.INSTANCE
    }

    override fun errorLockJam() {
        state.value = LockJam.INSTANCE
    }

    override fun errorLockStall() {
        state.value = LockStall.instance
    }

    override fun errorLockBlock() {
        state.value = LockBlock.INSTANCE
    }

    override fun errorAppNotInForeground() {
        state.value = AppNotInForeground.INSTANCE
    }

    override fun errorOther(errorCode: Int) {
        state.value = OtherError(errorCode)
    }

    // Maps a failure state reported by the connection service to a LockError.
    internal fun toLockError(state: LinkaState.LockStateBase): LockError {
        // Singleton states are matched by equality and data-carrying states by type; for example,
        // OtherError with code 7 becomes FatalError("code_7"). PairTimeout and ConnectionTimeout
        // both give ConnectionTimeout. Any other state, such as a progress state, becomes a
        // FatalError named by its toString.
        return when (state) {
            AppNotInForeground.INSTANCE -> LockError.FatalError("app_not_in_foreground")
            is OtherError -> LockError.FatalError("code_${state.errorCode}")
            BluetoothOff.INSTANCE -> LockError.BluetoothOff
            ConnectionTimeout.INSTANCE -> LockError.ConnectionTimeout
            EmptyMacAddress.INSTANCE -> LockError.ConnectionError("empty_mac_address")
            InternetOff.INSTANCE -> LockError.ConnectionError("internet_off")
            InvalidAccessToken.INSTANCE -> LockError.ConnectionError("invalid_access_token")
            InvalidMacAddress.instance -> LockError.FatalError("invalid_mac")
            LocationOffFailure.INSTANCE -> LockError.LocationOff
            LockBlock.INSTANCE -> LockError.LockMoving
            LockJam.INSTANCE -> LockError.LockBroken
            LockStall.instance -> LockError.HitSpoke
            LockingTimeout.INSTANCE -> LockError.LockTimeout
            is MacAddressError -> LockError.FatalError("mac_address")
            PairTimeout.INSTANCE -> LockError.ConnectionTimeout
            ScanTimeout.INSTANCE -> LockError.SearchTimeout
            UnexpectedDisconnect.INSTANCE -> LockError.ConnectionError("unexpected_disconnect")
            UnlockingTimeout.INSTANCE -> LockError.UnlockTimeout
            else -> LockError.FatalError(state.toString())
        }
    }
}
