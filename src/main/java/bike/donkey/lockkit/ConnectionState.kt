/*
 * Network reachability: connected with a network type, or disconnected.
 */
package bike.donkey.lockkit

sealed class ConnectionState {
    data class Connected(val type: NetworkType) : ConnectionState()
    data object Disconnected : ConnectionState()
}
