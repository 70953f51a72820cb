/*
 * A unit of suspending work that returns a single result of type T.
 */
package bike.donkey.lockkit

interface SuspendTask<T> {
    suspend fun execute(): T
}
