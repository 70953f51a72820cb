package bike.donkey.lockkit.errors

/**
 * Error occurs when there is an action already in progress when another action starts
 */
object OngoingActionError :
    Throwable(message = "There is already ongoing action for locks. Finish the action first before starting new one!")
