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
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class BikeLockController(
    context: Context,
    override val deviceName: String,
    private val settings: MapSource
) :
    LockDevice2,
    CoroutineScope,
    LockConnectionService.SuccessCallbacks,
    LockConnectionService.ErrorCallbacks {

    private val scopeContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private val state: MutableStateFlow<LockState2> = MutableStateFlow(LockState2.NoLockState)
    private val connectionService: LockConnectionService

    private var lockJob: Job? = null
    private var batteryPercent: Int? = null

    init {
        connectionService = LockConnectionService(context, this, this)
        connectionService.setLinkaMacAddress(deviceName)
        connectionService.DisableAutomaticDisconnect = false
        connectionService.AllowLockingInBackground = true
    }

    override fun checkLockState(onResult: (LockState) -> Unit) {
    }

    @Deprecated(
        "Unsupported",
        ReplaceWith("fun unlock(updates: (CoreConnectionUpdate) -> Unit, response: (isSuccess: Boolean, battery: Int?) -> Unit)")
    )
    override fun performUnlock(
        lockID: String?,
        accessToken: String,
        onUpdate: ((Int?, String?) -> Unit)?,
        onSuccess: () -> Unit,
        onFailure: (LockError) -> Unit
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

    override var lockState: LockState = LockState.NOT_AVAILABLE
        private set

    override fun withOptions(
        failureHandler: LockFailureHandler,
        disconnectHandler: DisconnectHandler
    ): LockDevice2 {
        return this
    }

    override fun dispose() {
        connectionService.DisableAutomaticDisconnect = false
        connectionService.onDisconnect()
        cancel()
    }

    override fun onPairingSuccess() {
        state.value = OnPairingSuccess
    }

    override fun onScanFound() {
        state.value = OnScanFound
    }

    override fun onConnected() {
        state.value = OnConnected
    }

    override fun onBatteryPercent(percentage: Int) {
        state.update { OnBatteryPercent(percentage) }
    }

    override fun onUnlockStarted() {
        state.value = OnUnlockStarted
    }

    override fun onLockStarted() {
        state.value = OnLockStarted
    }

    override fun onLock() {
        lockState = LockState.LOCKED
        state.value = OnLock
    }

    override fun onUnlock() {
        lockState = LockState.UNLOCKED
        state.value = OnUnlock
    }

    override fun onQueryLocked() {
        lockState = LockState.LOCKED
        state.value = OpenEvent
    }

    override fun onQueryUnlocked() {
        lockState = LockState.UNLOCKED
        state.value = DataEvent
    }

    override fun errorInternetOff() {
        state.value = InternetOff
    }

    override fun onInvalidMac() {
        state.value = InvalidMacAddress
    }

    override fun pairTimeout() {
        state.value = PairTimeout
    }

    override fun onScanTimeout() {
        state.value = ScanTimeout
    }

    override fun errorEmptymacAddress() {
        state.value = EmptyMacAddress
    }

    override fun errorBluetoothOff() {
        state.value = BluetoothOff
    }

    override fun errorLocationOff() {
        state.value = LocationOffFailure
    }

    override fun errorGpsOff() {
        state.value = LocationOffFailure
    }

    override fun errorInvalidAccessToken() {
        state.value = InvalidAccessToken
    }

    override fun errorMacAddress(macAddress: String?) {
        state.value = MacAddressError(macAddress)
    }

    override fun errorConnectionTimeout() {
        state.value = ConnectionTimeout
    }

    override fun errorUnexpectedDisconnect() {
        state.value = UnexpectedDisconnect
    }

    override fun errorLockingTimeout() {
        state.value = LockingTimeout
    }

    override fun errorUnlockingTimeout() {
        state.value = UnlockingTimeout
    }

    override fun errorLockJam() {
        state.value = LockJam
    }

    override fun errorLockStall() {
        state.value = LockStall
    }

    override fun errorLockBlock() {
        state.value = LockBlock
    }

    override fun errorAppNotInForeground() {
        state.value = AppNotInForeground
    }

    override fun errorOther(errorCode: Int) {
        state.value = OtherError(errorCode)
    }

    // Maps a failure state reported by the connection service to a LockError.
    private fun LockState2.LockStateBase.toLockError(): LockError {
        return when (this) {
            AppNotInForeground -> LockError.FatalError("app_not_in_foreground")
            is OtherError -> LockError.FatalError("code_$errorCode")
            BluetoothOff -> LockError.BluetoothOff
            ConnectionTimeout -> LockError.ConnectionTimeout
            EmptyMacAddress -> LockError.ConnectionError("empty_mac_address")
            InternetOff -> LockError.ConnectionError("internet_off")
            InvalidAccessToken -> LockError.ConnectionError("invalid_access_token")
            InvalidMacAddress -> LockError.FatalError("invalid_mac")
            LocationOffFailure -> LockError.LocationOff
            LockBlock -> LockError.LockMoving
            LockJam -> LockError.LockBroken
            LockStall -> LockError.HitSpoke
            LockingTimeout -> LockError.LockTimeout
            is MacAddressError -> LockError.FatalError("mac_address")
            PairTimeout -> LockError.ConnectionTimeout
            ScanTimeout -> LockError.SearchTimeout
            UnexpectedDisconnect -> LockError.ConnectionError("unexpected_disconnect")
            UnlockingTimeout -> LockError.UnlockTimeout
        }
    }
}
