/*
 * Outcome of a location request: a fix, an error, or missing permission. Only LocationFix
 * overrides coordinates and accuracy, so both read null for the other cases without needing to
 * match the subtype.
 */
package bike.donkey.lockkit

sealed class LocationResult {

    data class LocationFix(
        override val coordinates: Coordinates,
        override val accuracy: Float,
        val time: Long,
        val isMock: Boolean
    ) : LocationResult() {

        override fun toString(): String =
            "New(coordinates=$coordinates, accuracy=$accuracy, time=$time, isMock=$isMock)"
    }

    data class LocationError(private val error: Throwable) :
        LocationResult() {

        override fun toString(): String = "Error(error=$error)"
    }

    data object NotAllowed : LocationResult()

    open val coordinates: Coordinates? = null

    open val accuracy: Float? = null
}
