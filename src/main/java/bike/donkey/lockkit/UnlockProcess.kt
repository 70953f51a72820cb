/*
 * Runs one unlock attempt by resetting the controller's state and launching a collection of it in
 * the given scope, stored as controller.lockJob. When collection starts, the code saves the access
 * token and then requests the unlock. Later state changes become ConnectionUpdate callbacks and a
 * battery reading. The monitoring step reports the outcome through onResult.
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
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

internal class UnlockProcess(
    private val controller: BikeLockController,
    private val onUpdate: (ConnectionListener) -> Unit,
    private val accessToken: String,
    private val onResult: (Result<Int>) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // cancel and join the existing job if it exists
        controller.lockJob?.cancelAndJoin()
        // Joining first means the previous job has stopped before the reset, and the reset makes
        // the new collection start from no lock instead of replaying the last attempt's state.
        controller.state.value = LinkaState.NoLockState.INSTANCE

        // start the unlock process
        controller.lockJob = controller.state.asStateFlow()

            .onStart {
                Log.d("LockKit", "LinkaManager::Unlock process started")

                onUpdate(ConnectionUpdate.Searching)

                LinkaMerchantAPIServiceImpl.saveAccessToken(accessToken)
                controller.connectionService.doUnlock()
            }
            .onEach {
                Log.d("LockKit", "LinkaManager::Unlock process state change: ${it}")
            }
            // Notify listeners that we're connecting to the lock
            .onConnected {
                onUpdate(ConnectionUpdate.Connecting)
            }
            .onLockStarted {
                onUpdate(ConnectionUpdate.Connected)
            }
            .onBatteryPercent {
                controller.setBatteryPercent(it)
            }
            .onUnlockStarted {
                onUpdate(ConnectionUpdate.AutomaticUnlock)
            }
            .monitorWithTimeout(30000L) { isLocked, disconnect, error ->
                if (disconnect) {
                    // Automatically disconnect from the lock if the disconnect flag is set
                    controller.connectionService.onDisconnect()
                    Log.d("LockKit", "LinkaManager::Disconnect requested")
                }

                // Success needs no error and orFalse(isLocked?.not()) to be true; a failure that
                // carries no error object is reported as LockTimeout.
                if(error != null || !BooleanChecks.orFalse(isLocked?.not())) {
                    val err = error?.let { controller.toLockError(it) }
                    onResult(Result.failure(err ?: LockError.LockTimeout))
                }
                else {
                    // Success carries the last stored battery percent, or 0 if none was recorded.
                    onResult(Result.success(controller.batteryPercent ?: 0))
                }
            }
            .catch { e -> Log.d("LockKit", "LinkaManager::Unlock process error: $e") }.launchIn(scope)
    }
}
