package bike.donkey.lockkit

interface SuspendTask {
    suspend fun suspendExecute(): Any?
}
