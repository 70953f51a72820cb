/*
 * SDK-wide coroutine scope whose coroutines run on the main dispatcher.
 */
package bike.donkey.lockkit

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object LockCoroutineScope : CoroutineScope {
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope or its sibling
     * coroutines.
     */
    private val job: CompletableJob = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
}
