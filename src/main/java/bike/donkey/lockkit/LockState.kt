package bike.donkey.lockkit

/**
 * State of a lock as read from its status characteristic.
 */
enum class LockState {
    /**
     * Constant order sets ordinal(), so reordering changes any stored or compared ordinals.
     */
    UNLOCKED,
    LOCKED,
    NOT_AVAILABLE
}
