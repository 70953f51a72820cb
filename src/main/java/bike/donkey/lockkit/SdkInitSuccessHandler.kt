/*
 * A suspend success callback for SDK startup: it logs token verification and initialization at
 * INFO, then passes a successful InitSdkSuccess result to the caller's callback.
 */
package bike.donkey.lockkit

import bike.donkey.lockkit.results.InitSdkSuccess

internal class SdkInitSuccessHandler(
    private val lockController: LockKitController,
    private val callback: (Result<InitSdkSuccess>) -> Unit
) : suspend (Unit) -> Unit {

    override suspend fun invoke(value: Unit) {
        lockController.config.logMessage(
            DonkeyConfig.LogLevel.INFO,
            "SDK Token verified successfully"
        )

        lockController.config.logMessage(
            DonkeyConfig.LogLevel.INFO,
            "SDK initialized successfully"
        )

        // The callback runs only after both log lines, so log output always comes before the
        // caller reacts.
        callback(Result.success(value = InitSdkSuccess()))
    }
}
