/*
 * Routes an app's lock requests to a lock client once an SDK token is present: SDK setup, lock
 * initialization, unlocking, locking, end-of-rental preparation and finalization. Every lock
 * request passes through runLockAction. It refuses the request when no token is held or when an
 * earlier job-creating action is still running, and otherwise calls a start method that invokes
 * the lock client with a callback. That callback logs the result, completes the shared currentJob
 * and hands the Result to the caller. For unlock, lock and end rental it also submits an event in
 * a coroutine on success. After each accepted action, a background coroutine refreshes an expired
 * token and only logs the outcome.
 */
package bike.donkey.lockkit

import android.content.Context

import bike.donkey.lockkit.errors.LockError
import bike.donkey.lockkit.errors.OngoingActionError
import bike.donkey.lockkit.errors.UninitializedSdkError
import bike.donkey.lockkit.results.FinalizeLockSuccess
import bike.donkey.lockkit.results.InitLockSuccess
import bike.donkey.lockkit.results.InitSdkSuccess
import bike.donkey.lockkit.results.LockingSuccess
import bike.donkey.lockkit.results.PrepareEndRentalSuccess
import bike.donkey.lockkit.results.UnlockingSuccess
import bike.donkey.lockkit.updates.ConnectionUpdate

import com.pritazo.linkaapikit.module.helpers.LogHelper

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Every use of the nullable dependencies is guarded. Without a lockClient the start methods call
 * nothing. Without a tokenValidator, every lock action fails with UninitializedSdkError.
 */
class LockKitController(
    internal val config: DonkeyConfig,
    private val lockClient: LockOperations?,
    private val lockStatus: StorageFacade?,
    internal val tokenValidator: AuthManager?,
    internal val locationFetcher: SuspendTask<LocationResult>?
) {
    /**
     * Busy marker for the one lock action allowed in flight. Null or completed means a new action
     * may start. It holds no work of its own and is completed only from the lock client callbacks.
     */
    private var currentJob: CompletableJob? = null

    fun initSdk(context: Context, sdkToken: String, onResult: (Result<InitSdkSuccess>) -> Unit) {
        // The when is exhaustive over DonkeyConfig.LogLevel; OFF maps to the library's NONE level.
        val sdkLogLevel = when (config.logLevel) {
            DonkeyConfig.LogLevel.DEBUG -> LogHelper.LogLevel.DEBUG
            DonkeyConfig.LogLevel.INFO -> LogHelper.LogLevel.INFO
            DonkeyConfig.LogLevel.ERROR -> LogHelper.LogLevel.ERROR
            DonkeyConfig.LogLevel.OFF -> LogHelper.LogLevel.NONE
        }
        // LogHelper.logLevel is set on LogHelper itself rather than per controller, so the most
        // recent initSdk call decides the lock library's log level.
        LogHelper.logLevel = sdkLogLevel

        config.logMessage(DonkeyConfig.LogLevel.DEBUG, "Initializing SDK...")
        // The context is attached before the token check, so the lock client receives it even if
        // authentication later fails.
        lockClient?.attach(context)

        // With a token already held, initSdk reports success at once and skips network
        // authentication.
        if (tokenValidator?.hasToken() == true) {
            config.logMessage(DonkeyConfig.LogLevel.INFO, "SDK initialized successfully")
            onResult(Result.success(InitSdkSuccess()))
        } else {
            // Authentication runs on LockCoroutineScope, so initSdk returns before onResult is
            // called. If tokenValidator is null, the return@launch below ends the coroutine
            // without calling onResult.
            LockCoroutineScope.launch(LoggingExceptionHandler(CoroutineExceptionHandler)) {
                // onResult is passed to SdkInitSuccessHandler, so this block itself reports only
                // the failure cases handled below.
                val tokenResult = tokenValidator?.authenticate(sdkToken)
                    ?.onSuccess(SdkInitSuccessHandler(this@LockKitController, onResult))
                    ?.onFailure(SdkInitErrorHandler(this@LockKitController))
                    ?: return@launch

                // Only a rejected token makes initialization fail.
                if (tokenResult is Outcome.Failure && tokenResult.error is InvalidSdkTokenException) {
                    config.logMessage(
                        DonkeyConfig.LogLevel.ERROR,
                        "Invalid SDK Token. Please ensure that you provided a correct token. If it looks good, contact Donkey Republic to have it renewed."
                    )
                    onResult(Result.failure(UninitializedSdkError))
                }

                // Any other failure, such as being unable to reach verification, still reports
                // InitSdkSuccess so the app can continue.
                if (tokenResult is Outcome.Failure && tokenResult.error !is InvalidSdkTokenException) {
                    config.logMessage(
                        DonkeyConfig.LogLevel.INFO,
                        "Unable to verify SDK Token. The SDK will automatically re-attempt verification at a later time."
                    )
                    onResult(Result.success(InitSdkSuccess()))
                }
            }
        }
    }

    fun initLock(lockId: String, key: String, passKey: String, onResult: (Result<InitLockSuccess>) -> Unit) {
        config.logMessage(DonkeyConfig.LogLevel.DEBUG, "Initializing lock $lockId...")
        // createsJob is false, so initialization does not mark the controller busy, although it is
        // still refused while another action is running.
        runLockAction(
            onResult,
            createsJob = false
        ) { startLockInit(lockId, key, passKey, onResult) }
    }

    fun unlock(lockId: String, onUpdate: (ConnectionUpdate) -> Unit, onResult: (Result<UnlockingSuccess>) -> Unit) {
        config.logMessage(DonkeyConfig.LogLevel.DEBUG, "Performing unlocking of lock $lockId...")
        runLockAction(onResult, createsJob = true) {
            startUnlock(lockId, onUpdate, onResult)
        }
    }

    fun lock(lockId: String, onUpdate: (ConnectionUpdate) -> Unit, onResult: (Result<LockingSuccess>) -> Unit) {
        config.logMessage(DonkeyConfig.LogLevel.DEBUG, "Performing locking of lock $lockId...")
        runLockAction(onResult, createsJob = true) {
            startLock(lockId, onUpdate, onResult)
        }
    }

    fun prepareEndRental(lockId: String, onUpdate: (ConnectionUpdate) -> Unit, onResult: (Result<PrepareEndRentalSuccess>) -> Unit) {
        config.logMessage(DonkeyConfig.LogLevel.DEBUG, "Performing prepare end rental for lock $lockId...")
        runLockAction(onResult, createsJob = true) {
            startPrepareEndRental(lockId, onUpdate, onResult)
        }
    }

    fun finalizeLock(lockId: String, onResult: (Result<FinalizeLockSuccess>) -> Unit) {
        config.logMessage(DonkeyConfig.LogLevel.DEBUG, "Finalizing lock $lockId...")
        runLockAction(onResult, createsJob = false) {
            startFinalizeLock(lockId, onResult)
        }
    }

    /**
     * Runs the checks shared by all lock actions in a fixed order: token first, then the busy
     * check, then the action. A failed check calls onResult once and never starts the action.
     */
    private fun <T> runLockAction(
        onResult: (Result<T>) -> Unit,
        createsJob: Boolean,
        action: () -> Unit
    ) {
        if (tokenValidator == null || !tokenValidator.hasToken()) {
            config.logMessage(DonkeyConfig.LogLevel.ERROR, "SDK Token is missing. Did you forget to call DonkeyLockKit.initializeSDK?")
            onResult(Result.failure(UninitializedSdkError))
            return
        }

        // The comparison with false treats a missing job (null) the same as a completed one, so
        // only a running job blocks.
        if (currentJob?.isCompleted == false) {
            config.logMessage(DonkeyConfig.LogLevel.ERROR, "Ongoing lock action takes place. Finish that one before you start a new lock action!")
            onResult(Result.failure(OngoingActionError))
            return
        }

        if (createsJob) {
            // The job is created before action() is called, so a second call made while the lock
            // client works sees it as not completed and gets OngoingActionError.
            currentJob = Job().apply { start() }
        }

        action()

        // Re-verify the SDK token in the background after starting the action
        LockCoroutineScope.launch(LoggingExceptionHandler(CoroutineExceptionHandler)) {
            // The refresh outcome only produces log output; it never changes the result of the
            // action already started.
            val tokenResult = tokenValidator?.refreshIfExpired() ?: return@launch
            tokenResult
                .onSuccess {
                    config.logMessage(DonkeyConfig.LogLevel.DEBUG, "SDK Token verified successfully")
                }
                ?.onFailure {
                    config.logMessage(
                        DonkeyConfig.LogLevel.ERROR,
                        "Invalid SDK Token. Please ensure that you provided a correct token. If it looks good, contact Donkey Republic to have it renewed."
                    )
                }
        }
    }

    /**
     * Builds the log line from a Result. For example, a failure in Unlocking for lock A1 whose
     * LockError has logMessage "timeout" and detail "x" logs "Unlocking failed for lock A1:
     * timeout (x)". A non-LockError falls back to its message, or to an empty string.
     */
    private fun <T> Result<T>.logLockResult(action: String, lockId: String) {
        if (isSuccess) {
            config.logMessage(DonkeyConfig.LogLevel.INFO, "$action for lock $lockId completed")
        }
        val error = exceptionOrNull()
        if (error != null) {
            var message = "$action failed for lock $lockId: ${(error as? LockError)?.logMessage ?: error.message.orEmpty()}"
            val detail = (error as? LockError)?.detail
            if (detail != null) {
                message += " ($detail)"
            }
            config.logMessage(DonkeyConfig.LogLevel.ERROR, message)
        }
    }

    /**
     * Returns a new function that logs each update's description at DEBUG level and then forwards
     * the update to the caller's onUpdate.
     */
    private fun logConnectionUpdate(action: String, onUpdate: (ConnectionUpdate) -> Unit) = fun(update: ConnectionUpdate) {
        config.logMessage(DonkeyConfig.LogLevel.DEBUG, "Update on $action: ${update.description}")
        onUpdate(update)
    }

    private fun startLockInit(
        lockId: String,
        key: String,
        passKey: String,
        onResult: (Result<InitLockSuccess>) -> Unit
    ) {
        // In every start method the callback logs first, then completes currentJob, then calls
        // onResult. Completing the job first lets the caller start another action from inside
        // onResult without hitting OngoingActionError.
        lockClient?.initLock(lockId, key, passKey) {
            it.logLockResult("Initializing", lockId)
            currentJob?.complete()
            onResult(it)
        }
    }

    private fun startUnlock(
        lockId: String,
        onUpdate: (ConnectionUpdate) -> Unit,
        onResult: (Result<UnlockingSuccess>) -> Unit
    ) {
        lockClient?.unlock(
            lockId,
            logConnectionUpdate("Unlocking", onUpdate).toUpdateListener(),
        ) {
            // Only successful unlocks with a token validator present submit an UNLOCK event. The
            // submission runs in its own coroutine, so onResult does not wait for it.
            if (it.isSuccess && tokenValidator != null) {
                LockCoroutineScope.launch(LoggingExceptionHandler(CoroutineExceptionHandler)) {
                    LockSubmitLambda(this@LockKitController, EventType.UNLOCK, lockId)(this)
                }
            }
            it.logLockResult("Unlocking", lockId)
            currentJob?.complete()
            onResult(it)
        }
    }

    private fun startLock(
        lockId: String,
        onUpdate: (ConnectionUpdate) -> Unit,
        onResult: (Result<LockingSuccess>) -> Unit
    ) {
        lockClient?.lock(
            lockId,
            logConnectionUpdate("Locking", onUpdate).toUpdateListener(),
        ) {
            // Same as unlocking but submits EventType.LOCK after a successful lock.
            if (it.isSuccess && tokenValidator != null) {
                LockCoroutineScope.launch(LoggingExceptionHandler(CoroutineExceptionHandler)) {
                    LockSubmitLambda(this@LockKitController, EventType.LOCK, lockId)(this)
                }
            }
            it.logLockResult("Locking", lockId)
            currentJob?.complete()
            onResult(it)
        }
    }

    private fun startPrepareEndRental(
        lockId: String,
        onUpdate: (ConnectionUpdate) -> Unit,
        onResult: (Result<PrepareEndRentalSuccess>) -> Unit
    ) {
        lockClient?.prepareEndRental(
            lockId,
            logConnectionUpdate("Preparing end rental", onUpdate).toUpdateListener(),
        ) {
            // Submits EventType.END_RENTAL after a successful preparation, without delaying
            // onResult.
            if (it.isSuccess && tokenValidator != null) {
                LockCoroutineScope.launch(LoggingExceptionHandler(CoroutineExceptionHandler)) {
                    LockSubmitLambda(this@LockKitController, EventType.END_RENTAL, lockId)(this)
                }
            }
            it.logLockResult("Preparing end rental", lockId)
            currentJob?.complete()
            onResult(it)
        }
    }

    private fun startFinalizeLock(
        lockId: String,
        onResult: (Result<FinalizeLockSuccess>) -> Unit
    ) {
        // Finalization submits no event; it only logs, completes any current job and reports.
        lockClient?.finalizeLock(lockId) {
            it.logLockResult("Finalizing", lockId)
            currentJob?.complete()
            onResult(it)
        }
    }

    // Forwards only those updates that are ConnectionUpdates
    private fun ((ConnectionUpdate) -> Unit).toUpdateListener(): (ConnectionListener) -> Unit = { update ->
        if (update is ConnectionUpdate) {
            // Updates of any other ConnectionListener type are dropped silently.
            this(update)
        }
    }
}
