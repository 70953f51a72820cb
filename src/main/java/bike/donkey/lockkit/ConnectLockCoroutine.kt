/*
 * Runs one lock attempt on the given scope. It first cancels any earlier lock job and resets the
 * shared controller state. It then builds a flow on that state that queries the lock, issues a
 * lock command when the lock reports unlocked, and reports progress through onUpdate. The flow is
 * wrapped with retry handling and a 30-second monitor, and the monitor passes either the battery
 * percentage or a LockError to onResult. The launched job is stored in manager.lockJob so that the
 * next attempt can cancel it.
 */
package bike.donkey.lockkit

import android.util.Log
import bike.donkey.lockkit.errors.LockError
import bike.donkey.lockkit.updates.ConnectionUpdate
import com.pritazo.linkaapikit.module.api.LinkaMerchantAPIServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transform

internal class ConnectLockCoroutine (
    private val manager: BikeLockController,
    private val onUpdate: (ConnectionListener) -> Unit,
    private val accessToken: String,
    private val onResult: (Result<Int?>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val retries = mutableMapOf<String, Int>()
        // Waiting for the old job to finish keeps two lock flows from writing to the shared state
        // at the same time.
        manager.lockJob?.cancelAndJoin()
        // The state flow replays its current value to new collectors, so resetting it here keeps a
        // stale state from an earlier attempt out of this one.
        manager.state.value = LinkaState.NoLockState.INSTANCE
        val lockingAttempts = manager.state.asStateFlow()
            .onStart {
                Log.d("LockKit", "LinkaManager::Lock process started")
                onUpdate(ConnectionUpdate.Searching)
                LinkaMerchantAPIServiceImpl.saveAccessToken(accessToken)
                onUpdate(QueryState.Query)
                manager.connectionService.query()
            }
            .onEach { onUpdate(QueryState.PostQuery(it is LockedState)) }
            // An unlocked lock is told to lock instead of passing the state on
            .transform {
                // Unlocked states go no further downstream, so later steps see progress only after
                // doLock changes the state.
                if (it is UnlockedState) {
                    manager.connectionService.doLock()
                } else {
                    emit(it)
                }
            }
            .onEach {
                Log.d("LockKit", "LinkaManager::Lock process state change: $it")
            }
            .onPairingSuccess { onUpdate(ConnectionUpdate.Connecting) }
            .onConnected { onUpdate(ConnectionUpdate.Connected) }
            .onBatteryPercent { percentage ->
                manager.batteryPercent = percentage
            }
            .onEach {
                onUpdate(ConnectionUpdate.AutomaticLock)
            }
            .let { upstream -> flow(RetryFlowLambda(upstream, manager, retries, onUpdate)) }
            .let { flow ->
                flow.monitorWithTimeout(30_000L) { isLocked, disconnect, error ->
                    if (disconnect) {
                        manager.connectionService.onDisconnect()
                        Log.d("LockKit", "LinkaManager::Disconnect requested")
                    }
                    // A missing isLocked counts as not locked, so the attempt fails unless the
                    // lock is confirmed.
                    if (error == null && isLocked.orFalse()) {
                        onResult(Result.success(manager.batteryPercent))
                    }else {
                        // When there is no error but the lock is not confirmed, the failure is
                        // reported as LockTimeout.
                        val lockError = error
                            ?.let { manager.toLockError(it) }
                            ?: LockError.LockTimeout

                        onResult(Result.failure(lockError))
                    }
                }
            }
            .catch {
                Log.d("LockKit", "LinkaManager::Lock process error: $it")
            }
        // launchIn returns at once, so this method ends before the attempt does, and the outcome
        // arrives only through onResult.
        manager.lockJob = lockingAttempts.launchIn(scope)
    }
}
