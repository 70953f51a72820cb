package bike.donkey.lockkit

import kotlin.time.Duration
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.timeout

internal object FlowTimeouts {
    /**
     * Sends every value of [flow] to the channel; the channel is closed when the flow completes,
     * or with a timeout error when values matching [block] stop arriving within [timeout].
     */
    suspend inline fun ProducerScope<Any>.Producer(
        flow: Flow<Any>,
        crossinline block: (Any) -> Boolean,
        timeout: Duration
    ) {
        // onEach runs before filter, so every value reaches the channel, but only values passing
        // block restart the timeout.
        val job =
            flow
                .onEach { channel.send(it) }
                .filter { block(it) }
                .timeout(timeout)
                .onCompletion { channel.close(it) }
                .launchIn(this)
        // Suspends until the channel closes, then cancels the collecting job if still active.
        awaitClose { job.cancel() }
    }
}
