/*
 * Exposes an AccessTokenStore as a plain string key-value store.
 */
package bike.donkey.lockkit

internal class KeyValueStoreWrapper(
    private val storage: AccessTokenStore
) {
    fun get(key: String): String? {
        return storage.findToken(key)
    }

    fun put(key: String, value: String) {
        val previous = storage.findToken(key)
        // An equal stored value means no save, so repeated identical puts write only once.
        if (previous != null && previous == value) return

        storage.saveToken(key, value)
    }

    fun remove(key: String) {
        storage.deleteToken(key)
    }
}
