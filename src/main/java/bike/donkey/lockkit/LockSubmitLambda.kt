/*
 * A suspend lambda that fetches a location when the controller has a fetcher, then tracks the
 * named event through the token validator.
 */
package bike.donkey.lockkit

import kotlinx.coroutines.CoroutineScope

internal class LockSubmitLambda(
    private val controller: LockKitController,
    private val event: EventType,
    private val name: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(controller) {
            // A missing fetcher or result leaves coordinates and accuracy null, but the event is
            // still tracked.
            val location = locationFetcher?.execute()
            tokenValidator?.trackEvent(event, name, location?.coordinates, location?.accuracy)
        }
    }
}
