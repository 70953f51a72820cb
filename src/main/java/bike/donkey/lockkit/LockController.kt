package bike.donkey.lockkit

import android.content.Context

import bike.donkey.lockkit.errors.LockError
import bike.donkey.lockkit.results.FinalizeLockSuccess
import bike.donkey.lockkit.results.InitLockSuccess
import bike.donkey.lockkit.results.LockingSuccess
import bike.donkey.lockkit.results.PrepareEndRentalSuccess
import bike.donkey.lockkit.results.UnlockingSuccess
import bike.donkey.lockkit.updates.ConnectionUpdate

import com.pritazo.linkaapikit.module.api.LinkaAPIServiceConfig
import com.pritazo.linkaapikit.module.helpers.LogHelper

/**
 * Coordinates the unlock, lock, end-of-rental and finalize flows of a lock device.
 *
 * When running on an emulator or with Espresso present, the flows return success
 * results without connecting to a lock. See [EmulatorDetector].
 */
internal class LockController(
    private val lockConnector: LockScanner,
    private val lockDataStore: StorageFacade,
    private val keyStore: KeyValueStoreWrapper,
    private val registry: LockSession,
    val deviceStatus: LockStatusQuery,
    private val locationFetcher: SuspendTask<LocationResult>,
    private val lockStrings: LockStrings,
    private val timeoutPolicy: LockKitConfig,
    emulatorDetector: EmulatorDetector
) : LockOperations {

    /**
     * Context provided by [attach]; needed to create controllers for locks named by a MAC address.
     */
    private var context: Context? = null

    /**
     * Timer used around the extra lock check.
     */
    val extraLockCheckTimer: TimeoutTimer by lazy {
        TimeoutTimer()
    }

    /**
     * Tracks the currently active lock being controlled.
     */
    var activeLock: LockManager? = null

    /**
     * True when running on an emulator or with Espresso present.
     */
    private val isEmulatorOrEspresso: Boolean =
        emulatorDetector.isEmulator() || emulatorDetector.isEspressoPresent()

    /**
     * Stores the context and initializes the strings and the Linka API.
     */
    override fun attach(context: Context) {
        this.context = context

        //initialize LockStrings
        lockStrings.initialize(context)

        //initialize Merchant Api
        val merchantApi = NullMerchantApi()

        //Initialize LinkaAPICore
        LogHelper.logLevel = LogHelper.LogLevel.INFO

        LinkaAPIServiceConfig.initialize(context);

        //set merchant api
        LinkaAPIServiceConfig.setAPIProtocol(merchantApi);
    }

    /**
     * Stores the key of a lock: for names with the "AXA:" prefix in the lock data store,
     * for names that are MAC addresses in the key store. Other names are rejected.
     */
    override fun initLock(name: String, key: String, passKey: String, callback: (Result<InitLockSuccess>) -> Unit) {
        // The AXA: prefix is checked before the MAC address format.
        if (name.startsWith("AXA:").isOrFalse()) {
            lockDataStore.saveKey(name, key, passKey)
        }
        else if (name.isMacAddress()) {
            keyStore.put(name, key)
        }
        else {
            // Nothing is stored for a rejected name.
            deliverResult(callback, Result.failure(LockError.InvalidDeviceName), name)
            return
        }
        deliverResult(callback, Result.success(InitLockSuccess()), name)
    }

    /**
     * Unlocks the specified lock device.
     */
    override fun unlock(name: String, onConnectionUpdate: (ConnectionListener) -> Unit, callback: (Result<UnlockingSuccess>) -> Unit) {
        if (name.isMacAddress()) {
            val context = this.context
            if (context != null) {
                // A controller for another name is disposed and replaced. The same name keeps its
                // existing controller.
                if (activeLock?.getDeviceName() != name) {
                    activeLock?.dispose()
                    activeLock = BikeLockController(context, name, timeoutPolicy.linkaConfig)
                }
                val bikeLockController = activeLock as? BikeLockController
                if (bikeLockController != null) {
                    val key = keyStore.get(name)
                    bikeLockController.unlockWithKey(onConnectionUpdate, key) { result: Result<Int> ->
                        deliverResult(callback, result.map { UnlockingSuccess() }, name)
                    }
                }
            }
        }
        else {
            // The key and connectivity checks run before the emulator shortcut, so emulator runs
            // still fail without a key.
            if (isOutOfKeys(name)) {
                deliverResult(callback, Result.failure(LockError.OutOfKeys), name)
                return
            }

            // Having a stored key while offline fails as OfflineDuringPickup.
            if (lockDataStore.hasKey(name) && !deviceStatus.isOnline()) {
                deliverResult(callback, Result.failure(LockError.OfflineDuringPickup), name)
                return
            }

            if (isEmulatorOrEspresso) {
                //Simulate a fake connection here:
                deliverResult(callback, Result.success(UnlockingSuccess()), name)
            }
            else {
                connectDevice(name, onConnectionUpdate, callback) { lockDevice ->
                    lockDevice.performUnlock(
                        lockDataStore.getKey(name),
                        lockDataStore.getPassKeySegment(name),
                        { battery: Int, deviceName: String ->
                            onConnectionUpdate(ConnectionUpdate.ReadCharacteristics(battery, deviceName))
                        },
                        {
                            // The position advances when the command is sent, before the outcome
                            // is known, so it advances even if the unlock later times out.
                            lockDataStore.advancePosition(name)
                            onConnectionUpdate(ConnectionUpdate.SendingCommand)
                        },
                        { isSuccess: Boolean ->
                            val result: Result<UnlockingSuccess> =
                                if (isSuccess) {
                                    Result.success(UnlockingSuccess())
                                }
                                else {
                                    // A false outcome is reported as UnlockTimeout.
                                    Result.failure(LockError.UnlockTimeout)
                                }
                            deliverResult(callback, result, name)
                        }
                    )
                }
            }
        }
    }

    /**
     * Locks the specified lock device.
     */
    override fun lock(name: String, onConnectionUpdate: (ConnectionListener) -> Unit, callback: (Result<LockingSuccess>) -> Unit) {
        connectAndLock(name, onConnectionUpdate, callback)
    }

    /**
     * Locks the device. For locks not named by a MAC address the extra lock check runs afterwards.
     */
    override fun prepareEndRental(name: String, onConnectionUpdate: (ConnectionListener) -> Unit, callback: (Result<PrepareEndRentalSuccess>) -> Unit) {
        if (name.isMacAddress()) {
            // MAC-named locks skip both the out-of-keys check here and the extra lock check.
            connectAndLock(name, onConnectionUpdate) { result: Result<LockingSuccess> ->
                callback(result.map { PrepareEndRentalSuccess() })
            }
        }
        else {
            if (isOutOfKeys(name)) {
                deliverResult(callback, Result.failure(LockError.OutOfKeys), name)
                return
            }

            if (isEmulatorOrEspresso) {
                deliverResult(callback, Result.success(PrepareEndRentalSuccess()), name)
            }
            else {
                connectAndLock(name, onConnectionUpdate) { result: Result<LockingSuccess> ->
                    result.onSuccess {
                        // The extra check starts only after a successful lock. A lock failure is
                        // delivered directly.
                        onConnectionUpdate(ConnectionUpdate.ExtraLockCheck)
                        onConnectionUpdateExtraLockCheck(name, callback)
                    }
                    result.onFailure { error ->
                        deliverResult(callback, Result.failure(error), name)
                    }
                }
            }
        }
    }

    /**
     * Removes the stored key and, outside emulator or Espresso runs, stops the connector
     * and releases the active lock.
     */
    override fun finalizeLock(name: String, result: (Result<FinalizeLockSuccess>) -> Unit) {
        if (name.isMacAddress()) {
            keyStore.remove(name)
        }
        else {
            lockDataStore.deleteKey(name)
        }

        // Keys are removed even in emulator runs; only the connector and the active lock are left
        // alone there.
        if (!isEmulatorOrEspresso) {
            lockConnector.stop()
            activeLock?.dispose()
            activeLock = null
        }

        deliverResult(result, Result.success(FinalizeLockSuccess()), name)
    }

    /**
     * Connects to the device and locks it.
     */
    fun connectAndLock(
        name: String,
        onConnectionUpdate: (ConnectionListener) -> Unit,
        callback: (Result<LockingSuccess>) -> Unit
    ) {
        // Always false here, so performLock is called with autoUnlock off.
        val isSecondAttempt = false
        if (name.isMacAddress()) {
            val context = this.context
            if (context != null) {
                if (activeLock?.getDeviceName() != name) {
                    activeLock?.dispose()
                    activeLock = BikeLockController(context, name, timeoutPolicy.linkaConfig)
                }
                val bikeLockController = activeLock as? BikeLockController
                if (bikeLockController != null) {
                    val key = keyStore.get(name)
                    bikeLockController.lockWithKey(onConnectionUpdate, key) { result: Result<Int> ->
                        deliverResult(callback, result.map { LockingSuccess() }, name)
                    }
                }
            }
        }
        else {
            if (isOutOfKeys(name)) {
                deliverResult(callback, Result.failure(LockError.OutOfKeys), name)
                return
            }

            if (isEmulatorOrEspresso) {
                deliverResult(callback, Result.success(LockingSuccess()), name)
            }
            else {
                startLock(name, isSecondAttempt, onConnectionUpdate, callback)
            }
        }
    }

    /**
     * Starts the locking process, including connecting the device and executing the lock operation.
     */
    private fun startLock(
        name: String,
        isSecondAttempt: Boolean,
        onConnectionUpdate: (ConnectionListener) -> Unit,
        callback: (Result<LockingSuccess>) -> Unit
    ) {
        connectDevice(name, onConnectionUpdate, callback) { lockDevice ->
            lockDevice.performLock(
                lockDataStore.getKey(name),
                lockDataStore.getPassKeySegment(name),
                isSecondAttempt,
                { battery: Int, deviceName: String ->
                    onConnectionUpdate(ConnectionUpdate.ReadCharacteristics(battery, deviceName))
                },
                { sendLockCommand(name, onConnectionUpdate) },
                { notifyPushToLock(onConnectionUpdate) },
                { isSuccess: Boolean, _: Int? ->
                    onLockFinished(isSuccess, name, callback)
                }
            )
        }
    }

    /**
     * Deletes the stored key of the lock and reports that the command is being sent.
     */
    private fun sendLockCommand(name: String, onConnectionUpdate: (ConnectionListener) -> Unit) {
        // Advances the stored position for this lock before SendingCommand is reported.
        lockDataStore.advancePosition(name)
        onConnectionUpdate(ConnectionUpdate.SendingCommand)
    }

    /**
     * Reports that the user should push the lock closed.
     */
    private fun notifyPushToLock(onConnectionUpdate: (ConnectionListener) -> Unit) {
        onConnectionUpdate(ConnectionUpdate.PushToLock)
    }

    /**
     * Reports success, or a lock timeout if the lock did not close.
     */
    private fun onLockFinished(
        isSuccess: Boolean,
        name: String,
        callback: (Result<LockingSuccess>) -> Unit
    ) {
        val result: Result<LockingSuccess> =
            if (isSuccess) {
                Result.success(LockingSuccess())
            }
            else {
                Result.failure(LockError.LockTimeout)
            }
        deliverResult(callback, result, name)
    }

    /**
     * Runs the extra lock check on the active lock with the given name.
     * A positive check result fails with [LockError.ExtraLockCheckFailed].
     */
    private fun onConnectionUpdateExtraLockCheck(name: String, callback: (Result<PrepareEndRentalSuccess>) -> Unit) {
        val device: LockManager? =
            activeLock?.let { lock ->
                if (lock.getDeviceName() == name) {
                    // Rebinding the handlers ties failures and disconnects during the check to
                    // this callback.
                    lock.withOptions(LockFailureHandler(this, name, callback),
                        DisconnectHandler(this, name, callback))
                }
                else {
                    null
                }
            }
        if (device != null) {
            extraLockCheckTimer.markStart()
            // For LockBleDevice the flag is true when the state reads UNLOCKED, and an errored
            // check gives false.
            device.checkLockState { shouldLock: Boolean ->
                val result: Result<PrepareEndRentalSuccess> =
                    if (shouldLock) {
                        // The failure carries the time elapsed since markStart.
                        Result.failure(LockError.ExtraLockCheckFailed(extraLockCheckTimer.elapsedMillis()))
                    }
                    else {
                        Result.success(PrepareEndRentalSuccess())
                    }
                deliverResult(callback, result, name)
                extraLockCheckTimer.clearStart()
            }
        }
        // Without an active lock of this name, the flow fails with NO_LOCK_MANAGER_AVAILABLE.
        if (device == null) {
            deliverResult(callback, Result.failure(LockError.FatalError(LockError.NO_LOCK_MANAGER_AVAILABLE)), name)
        }
    }

    /**
     * Reuses the active lock when it has the given name; otherwise scans for the device.
     * Invokes the success callback with the connected device.
     */
    private fun <T> connectDevice(
        name: String,
        onConnectionUpdate: (ConnectionListener) -> Unit,
        callback: (Result<T>) -> Unit,
        success: (LockManager) -> Unit
    ) {
        val lockDevice: LockManager? =
            activeLock?.let { device ->
                if (device.getDeviceName() == name) {
                    device.withOptions(LockFailureHandler(this, name, callback),
                        DisconnectHandler(this, name, callback))
                }
                else {
                    null
                }
            }
        // The two null checks are separate, so success runs only for a reused lock.
        if (lockDevice != null) {
            onConnectionUpdate(ConnectionUpdate.Connected)
            success(lockDevice)
        }
        if (lockDevice == null) {
            // A lock with another name is released before scanning.
            activeLock?.dispose()
            activeLock = null

            onConnectionUpdate(ConnectionUpdate.Searching)

            lockConnector.start(
                LockIdentifier.LockName(name),
                { onConnectionUpdate(ConnectionUpdate.Connecting) },
                { device: LockManager -> startLockDevice(name, onConnectionUpdate, callback, success, device) },
                LockFailureHandler(this@LockController, name, callback),
                StateChangeHandler(this@LockController),
                ConnectionUpdateAdapter(onConnectionUpdate),
                DisconnectHandler(this@LockController, name, callback),
                timeoutPolicy.scanToConnectTimeout
            )
        }
    }

    /**
     * Makes the found device the active lock and connects to it.
     */
    private fun <T> startLockDevice(
        name: String,
        onConnectionUpdate: (ConnectionListener) -> Unit,
        callback: (Result<T>) -> Unit,
        success: (LockManager) -> Unit,
        lockDevice: LockManager
    ) {
        // With activeLock set, the second connectDevice call takes the reuse branch, which binds
        // the handlers and runs success.
        activeLock = lockDevice
        connectDevice(name, onConnectionUpdate, callback, success)
    }

    /**
     * A lock counts as out of keys unless a key is stored for it and the data store
     * does not flag it via [StorageFacade.isUsedUp].
     */
    private fun isOutOfKeys(name: String): Boolean {
        val isPickedUp: Boolean =
            if (name.isMacAddress()) {
                keyStore.get(name) != null
            }
            else {
                lockDataStore.getEntry(name) != null
            }
        // Example: a stored key that is not used up gives false. A missing key, or a used-up one,
        // gives true.
        return !(isPickedUp && !lockDataStore.isUsedUp(name))
    }

    /**
     * Resets the active lock's connection callbacks, then delivers the result.
     */
    fun <T> deliverResult(
        callback: (Result<T>) -> Unit,
        result: Result<T>,
        name: String) {
        // Before the callback runs, the active lock's handlers are replaced with ones holding a
        // null callback.
        activeLock?.withOptions(LockFailureHandler(this, name, null), DisconnectHandler(this, name, null))
        callback(result)
    }
}
