package bike.donkey.lockkit.updates

import bike.donkey.lockkit.ConnectionUpdateSink
import kotlin.experimental.ExperimentalObjCName
import kotlin.native.ObjCName

sealed class ConnectionUpdate(
    /**
     * Describes the [ConnectionUpdate]
     */
    open val description: String
) : ConnectionUpdateSink {

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateSearching")
    data object Searching : ConnectionUpdate(
        description = "Searching for locks"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateConnecting")
    data object Connecting : ConnectionUpdate(
        description = "Connecting to the lock"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateConnected")
    data object Connected : ConnectionUpdate(
        description = "Lock is connected"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateReadCharacteristics")
    data class ReadCharacteristics(val initialSensor: Int, val lockSwRevision: String?) : ConnectionUpdate(
        description = "Reading data from the lock"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateSendingCommand")
    data object SendingCommand : ConnectionUpdate(
        description = "Sending data to the lock"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateAutomaticUnlock")
    data object AutomaticUnlock : ConnectionUpdate(
        description = "Lock is opening automatically"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateAutomaticLock")
    data object AutomaticLock : ConnectionUpdate(
        description = "Lock is closing automatically"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateExtraLockCheck")
    data object ExtraLockCheck : ConnectionUpdate(
        description = "Checking whether the lock is locked"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdatePushToLock")
    data object PushToLock : ConnectionUpdate(
        description = "Lock is ready to be manually locked"
    )

    @OptIn(ExperimentalObjCName::class)
    @ObjCName("ConnectionUpdateWeakSignal")
    data class WeakSignal(val rssi: Int) : ConnectionUpdate(
        description = "Weak Signal detected from the lock"
    )
}
