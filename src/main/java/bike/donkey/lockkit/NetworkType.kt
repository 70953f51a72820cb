/*
 * Sealed set of network kinds. The name parameter is never stored, so each object's string form
 * comes only from its toString override.
 */
package bike.donkey.lockkit

sealed class NetworkType(name: String) {

    data object WiFi : NetworkType("WiFi") {

        /**
         * The printed form differs in case from the "WiFi" name passed to the constructor.
         */
        override fun toString(): String = "Wifi"
    }

    data object Cellular : NetworkType("Cellular") {

        override fun toString(): String = "Cellular"
    }

    data class Other(private val info: String) :
        NetworkType(info)

    data object Ethernet : NetworkType("Ethernet") {
        override fun toString(): String = "Ethernet"
    }
}
