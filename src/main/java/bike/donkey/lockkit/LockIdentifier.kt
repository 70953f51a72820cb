/*
 * Two ways to pick a lock: by device name, or by provider and API id.
 */
package bike.donkey.lockkit

sealed interface LockIdentifier {
    data class LockName(val name: String) : LockIdentifier

    data class OnlineProviderApiId(
        val name: String,
        val providerName: String,
        val apiId: String?
    ) : LockIdentifier
}
