/*
 * Wraps KeyStorage for per-lock keys, pass key segments and a stored position that advancePosition
 * moves forward.
 */
package bike.donkey.lockkit

class StorageFacade internal constructor(private val store: KeyStorage) {
    fun getEntry(lockName: String): DashSegmentParser? = store.findEntry(lockName)

    fun saveKey(lockName: String, key: String, passKey: String) {
        val entry = store.findEntry(lockName)
        // Skips the write when the same key is already stored, so saving it again leaves the
        // existing entry as it is.
        if (entry != null && entry.key == key) return
        store.saveKey(lockName, key, passKey)
    }

    fun hasKey(lockName: String): Boolean = store.getKey(lockName) != null

    /**
     * A lock with no entry counts as used up.
     */
    fun isUsedUp(lockName: String): Boolean = store.findEntry(lockName)?.isOutOfRange ?: true

    fun getKey(lockName: String): String? = store.getKey(lockName)

    fun getPassKeySegment(lockName: String): String = store.getPassKeySegment(lockName).orEmpty()

    fun advancePosition(lockName: String) {
        store.advancePosition(lockName)
    }

    fun deleteKey(lockName: String) {
        store.deleteKey(lockName)
    }
}
