/*
 * Holds mutable settings for the server environment and the log level, and filters each message by
 * level before writing it to Android's log under one tag.
 */
package bike.donkey.lockkit

import android.util.Log

data class DonkeyConfig(
    var environment: ServerEnvironment = ServerEnvironment.LIVE,
    var logLevel: LogLevel = LogLevel.DEBUG
) {

    enum class ServerEnvironment(val serverUrl: String) {
        LIVE("https://server.example/"), TEST("https://staging.server.example/");
    }

    enum class LogLevel() {
        DEBUG, INFO, ERROR, OFF;
    }

    private companion object {
        const val TAG = "DonkeyLockKit"
    }

    internal fun logMessage(desiredLevel: LogLevel, message: String) {

        // Ordinals run DEBUG 0, INFO 1, ERROR 2, OFF 3; with logLevel INFO, an ERROR message
        // passes (2 >= 1) but DEBUG is dropped (0 < 1).
        if (desiredLevel.ordinal >= this.logLevel.ordinal) {
            when (desiredLevel) {
                DonkeyConfig.LogLevel.DEBUG -> {
                    Log.d(TAG, message)
                }
                DonkeyConfig.LogLevel.INFO -> {
                    Log.i(TAG, message)
                }
                DonkeyConfig.LogLevel.ERROR -> {
                    Log.e(TAG, message)
                }
                else -> {
                    // OFF
                }
            }
        }
    }
}
