package bike.donkey.lockkit

import android.content.Context

/**
 * Reads the SDK's string resources through the given context.
 */
class StringResources(private val context: Context) {
    /**
     * Throws Resources.NotFoundException for an id that does not exist.
     */
    fun getString(id: Int): String = context.getString(id)
}
