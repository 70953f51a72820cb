package bike.donkey.lockkit

/**
 * Marker of the updates a lock action reports while it runs (ConnectionUpdate, QueryState).
 */
interface ConnectionListener
