/*
 * Defines a closed set of connection states, each with a fixed description string; eight are
 * singleton objects and two are data classes carrying values from the lock. Because the class is
 * sealed, a `when` over it can cover every case without an else branch.
 */
package bike.donkey.lockkit.updates

import bike.donkey.lockkit.ConnectionListener

sealed class ConnectionUpdate(
    /**
     * Describes the [ConnectionUpdate]
     */
    open val description: String
) : ConnectionListener {

    data object Searching : ConnectionUpdate(
        description = "Searching for locks"
    )

    data object Connecting : ConnectionUpdate(
        description = "Connecting to the lock"
    )

    data object Connected : ConnectionUpdate(
        description = "Lock is connected"
    )

    /**
     * Equality compares both fields, and lockSwRevision may be null, so readers must handle its
     * absence.
     */
    data class ReadCharacteristics(val initialSensor: Int, val lockSwRevision: String?) : ConnectionUpdate(
        description = "Reading data from the lock"
    )

    data object SendingCommand : ConnectionUpdate(
        description = "Sending data to the lock"
    )

    data object AutomaticUnlock : ConnectionUpdate(
        description = "Lock is opening automatically"
    )

    data object AutomaticLock : ConnectionUpdate(
        description = "Lock is closing automatically"
    )

    data object ExtraLockCheck : ConnectionUpdate(
        description = "Checking whether the lock is locked"
    )

    data object PushToLock : ConnectionUpdate(
        description = "Lock is ready to be manually locked"
    )

    /**
     * The rssi value is stored as given, with no range or threshold check here.
     */
    data class WeakSignal(val rssi: Int) : ConnectionUpdate(
        description = "Weak Signal detected from the lock"
    )
}
