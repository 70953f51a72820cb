package bike.donkey.lockkit

import android.content.Context
import bike.donkey.lockkit.results.FinalizeLockSuccess
import bike.donkey.lockkit.results.InitLockSuccess
import bike.donkey.lockkit.results.InitSdkSuccess
import bike.donkey.lockkit.results.LockingSuccess
import bike.donkey.lockkit.results.PrepareEndRentalSuccess
import bike.donkey.lockkit.results.UnlockingSuccess
import bike.donkey.lockkit.updates.ConnectionUpdate
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * Public SDK facade exposing high level operations for donkey lock interactions.
 */
object DonkeyLockKit : LockKitBase() {

    /**
     * Looked up through koinComponent on every access. The object keeps no reference of its own.
     */
    private val lockKitController: LockKitController get() = koinComponent.get()

    val config: DonkeyConfig by koinComponent.inject()

    /**
     * Prepares the SDK for use with the given SDK token.
     *
     * @param context Android context used to initialize SDK.
     * @param sdkToken Token used to initialize the SDK.
     * @param onResult Handler for initialization success or failure.
     */
    fun initializeSdk(
        context: Context,
        sdkToken: String,
        onResult: (Result<InitSdkSuccess>) -> Unit
    ) {
        // initialize runs before initSdk. The controller getter resolves through the same
        // koinComponent.
        initialize(context, config)
        lockKitController.initSdk(context, sdkToken, onResult)
    }

    /**
     * Registers a donkey lock with the SDK.
     *
     * @param deviceName Name of the lock device.
     * @param key Key of the lock.
     * @param passkey Passkey of the lock.
     * @param onResult Handler receiving the result or an error.
     */
    fun initializeLock(
        deviceName: String,
        key: String,
        passkey: String,
        onResult: (Result<InitLockSuccess>) -> Unit
    ) {
        // The arguments are passed to the controller unchecked.
        lockKitController.initLock(deviceName, key, passkey, onResult)
    }

    /**
     * Requests the donkey lock to unlock.
     *
     * @param deviceName Name of the lock device.
     * @param onUpdate Callback for updates about lock connection state.
     * @param onResult Handler with the result of the unlock attempt.
     */
    fun unlock(
        deviceName: String,
        onUpdate: (ConnectionUpdate) -> Unit,
        onResult: (Result<UnlockingSuccess>) -> Unit
    ) {
        // Updates and the final result arrive through the callbacks, not as a return value.
        lockKitController.unlock(deviceName, onUpdate, onResult)
    }

    /**
     * Requests the donkey lock to lock.
     *
     * @param deviceName Name of the lock device.
     * @param onUpdate Callback for updates about lock connection state.
     * @param onResult Handler with the result of the lock attempt.
     */
    fun lock(
        deviceName: String,
        onUpdate: (ConnectionUpdate) -> Unit,
        onResult: (Result<LockingSuccess>) -> Unit
    ) {
        // Updates and the final result arrive through the callbacks, not as a return value.
        lockKitController.lock(deviceName, onUpdate, onResult)
    }

    /**
     * Prepares the lock for ending a rental.
     *
     * @param deviceName Name of the lock device.
     * @param onUpdate Callback for updates about lock connection state.
     * @param onResult Handler with the result of preparing the rental ending.
     */
    fun prepareEndRental(
        deviceName: String,
        onUpdate: (ConnectionUpdate) -> Unit,
        onResult: (Result<PrepareEndRentalSuccess>) -> Unit
    ) {
        // Updates and the final result arrive through the callbacks, not as a return value.
        lockKitController.prepareEndRental(deviceName, onUpdate, onResult)
    }

    /**
     * Notifies the donkey lock that the rental has ended.
     *
     * @param deviceName Name of the lock device.
     * @param onResult Handler with the result of finalizing rental ending.
     */
    fun finalizeLock(deviceName: String, onResult: (Result<FinalizeLockSuccess>) -> Unit) {
        // There is no onUpdate here, so only the final result is reported.
        lockKitController.finalizeLock(deviceName, onResult)
    }
}
