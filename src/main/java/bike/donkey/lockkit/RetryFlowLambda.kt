/*
 * Sits between a lock-state flow and its collector and turns configured lock errors into automatic
 * retries. Each error state is mapped to a string key. While that key's attempt count in the
 * shared retries map stays within its limit, the state is held back and onRetry is notified. After
 * the configured wait the connection service retries, and any other state is forwarded unchanged.
 */
package bike.donkey.lockkit

import android.util.Log

import bike.donkey.lockkit.errors.LockError

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RetryFlowLambda(
    private val flow: Flow<LinkaState>,
    private val controller: BikeLockController,

    private val retries: MutableMap<String, Int>,
    private val onRetry: (QueryState.AutoRetry) -> Unit
) : suspend (FlowCollector<LinkaState>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<LinkaState>) = flow.collect(ErrorRetryCollector(collector, controller, retries, onRetry))

    class ErrorRetryCollector<T>(
        private val collector: FlowCollector<LinkaState>,
        private val controller: BikeLockController,

        private val retries: MutableMap<String, Int>,
        private val onRetry: (QueryState.AutoRetry) -> Unit
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            val v = (value as LinkaState)
            if (v is LinkaState.LockStateBase) {
                // Map the lock error to the key used for the retry bookkeeping
                val error = controller.toLockError(v)
                val err = when (error) {
                    is LockError.BluetoothOff -> "bluetooth_off"
                    is LockError.ConnectionTimeout -> "connection_timeout"
                    is LockError.SearchTimeout -> "scanning_timeout"
                    is LockError.LockMoving -> "lock_moving"
                    is LockError.HitSpoke -> "lock_stall"
                    is LockError.LockBroken -> "lock_jam"
                    is LockError.LockTimeout -> "locking_timeout"
                    is LockError.UnlockTimeout -> "unlocking_timeout"
                    is LockError.FatalError -> error.originalCause ?: "other"
                    is LockError.ConnectionError -> error.originalCause ?: "other"
                    else -> "other"
                }

                // Keys with no entry in the settings map are never retried and fall through to the
                // emit below.
                val retriesForErr = controller.settings.map[err]
                if (retriesForErr != null) {
                    val total = retries.values.sum() + 1

                    // Example: with maxRetries 2, the first and second errors for a key get
                    // attempts 1 and 2 and are retried; the third gets attempt 3 and is forwarded.
                    val attempt = (retries[err] ?: 0) + 1

                    val limit = retriesForErr.maxRetries
                    val waitSeconds = retriesForErr.delay

                    if (attempt <= limit) {
                        if (total <= Int.MAX_VALUE) {
                            val disconnect = retriesForErr.disconnect
                            retries[err] = attempt

                            Log.d("LockKit", "LinkaManager::Auto retry: ${err}, ${attempt}/${limit}, wait ${waitSeconds}s, disconnect: ${disconnect}")
                            onRetry(QueryState.AutoRetry(controller.toLockError(v)))

                            // emit does not return until the wait and the retry request finish, so
                            // upstream collection is paused for that time.
                            delay(waitSeconds.toDuration(DurationUnit.SECONDS))
                            controller.connectionService.tryAgainLock()

                            // Returning skips the downstream emit, so collectors never see a
                            // retried error.
                            return
                        }
                    }
                }
                collector.emit(v)
            } else {
                collector.emit(v)
            }
        }
    }
}
