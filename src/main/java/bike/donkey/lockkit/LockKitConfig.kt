package bike.donkey.lockkit

/**
 * Configuration for the lock kit SDK dependencies and behaviors.
 *
 * @property scanToConnectTimeout Timeout value for scanning to connect to a lock.
 * @property linkaConfig MapSource representing the linka config.
 */
data class LockKitConfig(
    val scanToConnectTimeout: Long? = 30,
    val linkaConfig: MapSource = MapSource.EmptyMapSource.INSTANCE,
)
