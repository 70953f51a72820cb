/*
 * Models the states of a lock status query as a sealed hierarchy that is also a
 * ConnectionListener.
 */
package bike.donkey.lockkit

import bike.donkey.lockkit.errors.LockError

internal sealed class QueryState : ConnectionListener {
    data object Query: QueryState()
    data class PostQuery(val isLocked: Boolean): QueryState()
    /**
     * showMessage defaults to false when not given.
     */
    data class AutoRetry(val error: LockError, val showMessage: Boolean = false): QueryState() {

        init {
            // Retry message; built but not used.
            "Automatic retry for ${error.code}"
        }
    }
}
