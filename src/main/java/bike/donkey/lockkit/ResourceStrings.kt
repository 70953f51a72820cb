package bike.donkey.lockkit

/**
 * String resources read through the context kept by [LockStrings.initialize].
 */
object ResourceStrings {
    @JvmStatic
    fun getString(id: Int): String = LockStrings.getStrings().getString(id)
}
