package bike.donkey.lockkit

import android.content.Context

/**
 * Holds the strings used in UI elements pertaining to a lock.
 */
object LockStrings {
    /**
     * Calling getStrings before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var strings: StringResources

    /** Gets the strings. */
    @JvmStatic
    fun getStrings(): StringResources = strings

    /** Initializes the strings from the given context. */
    @JvmStatic
    fun initialize(context: Context) {
        // A repeat call replaces the strings returned to later callers.
        strings = StringResources(context)
    }
}
