package bike.donkey.lockkit

/**
 * Lock actions reported to the Donkey server as tracked events; [value] is the name sent.
 */
enum class EventType(val value: String) {
    /**
     * Constant names can change, but the value strings are what gets sent and must stay as they
     * are.
     */
    UNLOCK("unlock"),
    LOCK("lock"),
    END_RENTAL("end_rental")
}
