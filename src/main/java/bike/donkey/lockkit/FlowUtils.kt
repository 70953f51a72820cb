/*
 * Flow operators for lock state streams. Each on* helper runs a callback for one kind of state and
 * passes every state through unchanged. monitorWithTimeout forwards non-battery states under a
 * time limit, stops at the first terminal state, and reports the outcome through its action
 * callback.
 */
package bike.donkey.lockkit

import android.util.Log
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.withTimeout
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun <T : LinkaState> Flow<T>.onBatteryPercent(action: (percentage: Int) -> Unit): Flow<T> {
    return onEach { state ->
        if (state is OnBatteryPercent) {
            action(state.percentage)
        }
    }
}

fun <T : LinkaState> Flow<T>.onPairingSuccess(action: () -> Unit): Flow<T> {
    return onEach { state ->
        if (state is OnPairingSuccess) {
            action()
        }
    }
}

fun <T : LinkaState> Flow<T>.onConnected(action: suspend () -> Unit): Flow<T> {
    return onEach { state ->
        if (state is OnConnected) {
            action()
        }
    }
}

fun <T : LinkaState> Flow<T>.onLockStarted(action: suspend () -> Unit): Flow<T> =
    onEach { runIfLockStarted(it, action) }

fun <T : LinkaState> Flow<T>.onUnlockStarted(action: () -> Unit): Flow<T> =
    onEach { runIfUnlockStarted(it, action) }

private suspend fun runIfLockStarted(state: LinkaState, action: suspend () -> Unit) {
    if (state is OnLockStarted) {
        action()
    }
}

private fun runIfUnlockStarted(state: LinkaState, action: () -> Unit) {
    if (state is OnUnlockStarted) {
        action()
    }
}

private fun onLockedOrUnlocked(state: LinkaState, action: (LinkaState) -> Unit) {
    if (state is LockedState || state is UnlockedState) {
        action(state)
    }
}

fun <E : LinkaState> Flow<E>.monitorWithTimeout(
    timeout: Long,
    action: (
        isLocked: Boolean?,
        disconnect: Boolean,
        error: LinkaState.LockStateBase?
    ) -> Unit
): Flow<E> = channelFlow {
    // The timeout covers the whole upstream collection; battery updates are dropped here, so they
    // never reach takeWhile.
    withTimeout(timeout.toDuration(DurationUnit.MILLISECONDS)) {
        this@monitorWithTimeout
            .filter(::isNotBatteryPercent)
            .collect { state -> send(state) }
    }
}
    .takeWhile { state ->
        val isLocked = when {
            // Lock events and locked states map to true, unlock events and unlocked states to
            // false, and anything else to null.
            state is OnLock || state is LockedState -> true
            state is OnUnlock || state is UnlockedState -> false
            else -> null
        }
        if (state.isTerminal) {
            // disconnect is true when the terminal state is not recoverable; error is the state
            // itself only if it is a LockStateBase.
            action(isLocked, !state.isRecoverable, state as? LinkaState.LockStateBase)
        }
        // The terminal state itself is not emitted downstream.
        !state.isTerminal
    }
    .catch { e ->
        Log.d("LockKit", "LinkaManager::Action timeout triggered")
        // When the timer fires, action gets an unknown lock state, disconnect true and
        // OtherError(408); other exceptions are rethrown.
        if (e is TimeoutCancellationException) action(null, true, OtherError(408))
        else throw e
    }

private fun isNotBatteryPercent(state: LinkaState) =
    state !is OnBatteryPercent
