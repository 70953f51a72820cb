package bike.donkey.lockkit

class StorageFacade internal constructor(private val store: KeyStorage) {
    fun getEntry(macAddress: String): DashSegmentParser? = store.findEntry(macAddress)

    fun saveValue(macAddress: String, passKey: String, customName: String) {
        val entry = store.findEntry(macAddress)
        if (entry != null && entry.rootValue == passKey) return
        store.saveKey(macAddress, passKey, customName)
    }

    fun hasKey(macAddress: String): Boolean = store.getKey(macAddress) != null

    fun isEnabled(macAddress: String): Boolean = store.findEntry(macAddress)?.isOutOfRange ?: true

    fun getValue(macAddress: String): String? = store.getKey(macAddress)

    fun getValueOrEmpty(macAddress: String): String = store.getLockName(macAddress).orEmpty()

    fun deleteKey(macAddress: String) {
        store.advancePosition(macAddress)
    }

    fun resetKey(macAddress: String) {
        store.deleteKey(macAddress)
    }
}
