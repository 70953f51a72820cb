/*
 * Each lock failure is modelled as a Throwable subtype that carries a stable code for matching,
 * user-facing text read from string resources, a separate log message and optional detail.
 * Failures with no extra data are singleton data objects, and failures that wrap a cause are data
 * classes whose cause becomes the detail. Because the message is read in the constructor, each
 * data object reads its text once, on first access, and keeps that string from then on.
 */
package bike.donkey.lockkit.errors

import bike.donkey.lockkit.R
import bike.donkey.lockkit.ResourceStrings

/**
 * LockError class contains all possible errors including cases:
 * 1) Failing to connect to any lock
 * 2) Failing to use any lock action, such as lock or unlock
 * @property code error code that can be used to match error in business logic
 * @property message Human friendly readable message for the error
 * @property logMessage error message meant to be used for the logs, not for the user facing texts
 * @property detail contains more information about the error which can be logged if necessary
 */
sealed class LockError constructor(
    val code: String,
    override val message: String,
    val logMessage: String,
    val detail: String? = null
) : Throwable(
    message = message
) {

    /**
     * Its detail is a fixed hint to run lock initialization before other actions, so it is the
     * same every time this error appears.
     */
    data object OutOfKeys :
        LockError(
            code = "OutOfKeys",
            message = ResourceStrings.getString(R.string.out_of_keys_message),
            logMessage = "App has run out of keys",
            detail = "Make sure to initialize the lock before other lock actions"
        )

    data object BluetoothOff :
        LockError(
            code = "BluetoothOff",
            message = ResourceStrings.getString(R.string.bluetooth_not_on_unlock_message),
            logMessage = "Bluetooth needs to be ON to perform the action"
        )

    data object BluetoothUnauthorized :
        LockError(
            code = "BluetoothUnauthorized",
            message = ResourceStrings.getString(R.string.bluetooth_unauthorized_message),
            logMessage = "Nearby devices permission needs to be ALLOWED to perform the action"
        )

    data object LocationOff :
        LockError(
            code = "LocationOff",
            message = ResourceStrings.getString(R.string.location_services_off_message),
            logMessage = "Location services needs to be ON to perform the action"
        )

    /**
     * It uses the same user message resource as LocationOff, so users see the same text for both;
     * only the code and log message tell them apart.
     */
    data object LocationPermission :
        LockError(
            code = "LocationPermission",
            message = ResourceStrings.getString(R.string.location_services_off_message),
            logMessage = "Location needs to be ALLOWED to perform the action"
        )

    data object OfflineDuringPickup :
        LockError(
            code = "OfflineDuringPickup",
            message = ResourceStrings.getString(R.string.offline_first_unlock),
            logMessage = "First unlock requires online connection"
        )

    /**
     * It shares its user message with ConnectionTimeout, so code must compare the code or type,
     * not the message, to tell the search phase from the connection phase.
     */
    data object SearchTimeout :
        LockError(
            code = "SearchTimeout",
            message = ResourceStrings.getString(R.string.bluetooth_timeout),
            logMessage =  "Search timeout occurred while scanning for locks"
        )

    data object ConnectionTimeout :
        LockError(
            code = "ConnectionTimeout",
            message = ResourceStrings.getString(R.string.bluetooth_timeout),
            logMessage =  "Connection timeout occurred while establishing the connection to the lock"
        )

    /**
     * It shares its user message with LockCommandError; the fixed detail tells a timeout apart
     * from a failed command.
     */
    data object LockTimeout :
        LockError(
            code = "LockTimeout",
            message = ResourceStrings.getString(R.string.failed_to_lock_in_time),
            logMessage =  "Lock timeout occurred",
            detail = "Make sure to physically push the lever in order to lock"
        )

    data object UnlockTimeout :
        LockError(
            code = "UnlockTimeout",
            message = ResourceStrings.getString(R.string.failed_to_unlock_in_time),
            logMessage =  "Unlock timeout occurred",
            detail = "This can be originalCaused by using the wrong order of the lock actions (clearing cache)"
        )

    /**
     * Detail is the wrapped cause's message, which can be null. Data class equality compares only
     * originalCause, so two instances wrapping different throwables are not equal even though
     * their codes match.
     */
    data class LockCommandError(val originalCause: Throwable) :
        LockError(
            code = "LockCommandError",
            message = ResourceStrings.getString(R.string.failed_to_lock_in_time),
            logMessage = "Lock command error occurred",
            detail = originalCause.message
        )

    /**
     * This mirrors LockCommandError for unlocking and reuses the unlock timeout message, so detail
     * is null whenever the cause has no message.
     */
    data class UnlockCommandError(val originalCause: Throwable) :
        LockError(
            code = "UnlockCommandError",
            message = ResourceStrings.getString(R.string.failed_to_unlock_in_time),
            logMessage = "Unlock command error occurred",
            detail = originalCause.message
        )

    /**
     * The cause here is a nullable string that is passed straight through as detail, not a
     * Throwable, so no stack trace is kept.
     */
    data class ConnectionError(val originalCause: String?) :
        LockError(
            code = "ConnectionError",
            message = ResourceStrings.getString(R.string.connection_error_message),
            logMessage =  "Connection error occurred",
            detail = originalCause
        )

    /**
     * The code is "LockMoved" and not the object name, so any business logic that matches on code
     * has to use that exact string.
     */
    data object LockMoving :
        LockError(
            code = "LockMoved",
            message = ResourceStrings.getString(R.string.error),
            logMessage =  "Lock moved during lock"
        )

    /**
     * Like LockMoving and LockBroken, it shows the generic error resource to users, so only code
     * and logMessage say what went wrong.
     */
    data object HitSpoke :
        LockError(
            code = "HitSpoke",
            message = ResourceStrings.getString(R.string.error),
            logMessage =  "Lock hit the spoke"
        )

    data object LockBroken :
        LockError(
            code = "LockBroken",
            message = ResourceStrings.getString(R.string.error),
            logMessage =  "Lock probably broken"
        )

    /**
     * As with ConnectionError, the nullable cause string becomes detail unchanged.
     */
    data class FatalError(val originalCause: String?) :
        LockError(
            code = "FatalError",
            message = ResourceStrings.getString(R.string.error),
            logMessage =  "Fatal error has occurred",
            detail = originalCause
        )

    data object InvalidDeviceName :
        LockError(
            code = "InvalidDeviceName",
            message = ResourceStrings.getString(R.string.error),
            logMessage =  "DeviceName is not a valid"
        )

    /**
     * It uses the vehicle-unlocked message, so users are warned that the lock may be open and not
     * shown a generic failure.
     */
    data object PostConnectionLockCheckFailed :
        LockError(
            code = "PostConnectionLockCheckFailed",
            message = ResourceStrings.getString(R.string.vehicle_unlocked_message),
            logMessage =  "Post connection lock check failed",
            detail = "Lock might have unexpectedly open, please make sure it is locked"
        )

    /**
     * timeSinceStart is not passed to the base constructor, so it does not appear in message,
     * logMessage or detail. It is only readable as a property and is used in equality and
     * hashCode.
     */
    data class ExtraLockCheckFailed(val timeSinceStart: Long) :
        LockError(
            code = "ExtraLockCheckFailed",
            message = ResourceStrings.getString(R.string.vehicle_unlocked_message),
            logMessage =  "Extra lock check failed",
            detail = "Lock might have unexpectedly open, please make sure it is locked"
        )

    /**
     * These compile-time text constants are separate from the subtype codes, and none of the
     * subtypes above uses them.
     */
    companion object {
        const val BLUETOOTH_NOT_AVAILABLE = "Bluetooth is not available"
        const val NO_LOCK_AVAILABLE = "No Lock available"
        const val NO_LOCK_KEY_AVAILABLE = "No LockKey available"
        const val NO_LOCK_MANAGER_AVAILABLE = "No LockManager available for the given device"
    }
}
