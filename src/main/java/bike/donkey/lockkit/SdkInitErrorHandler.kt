/*
 * A suspend failure callback for SDK startup that logs the error at ERROR level through the
 * controller's config.
 */
package bike.donkey.lockkit

import bike.donkey.lockkit.errors.LockError

internal class SdkInitErrorHandler(
    private val lockController: LockKitController
) : suspend (Throwable) -> Unit {

    override suspend fun invoke(error: Throwable) {
        lockController.config.logMessage(
            DonkeyConfig.LogLevel.ERROR,
            "SDK failed to initialize: ${(error as? LockError)?.logMessage ?: error.message.orEmpty()}"
        )
    }
}
