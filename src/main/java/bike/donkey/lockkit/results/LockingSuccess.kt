package bike.donkey.lockkit.results

/**
 * Plain class, not a data class, so two instances are never equal.
 */
class LockingSuccess
