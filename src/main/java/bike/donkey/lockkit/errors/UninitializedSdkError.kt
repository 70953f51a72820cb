package bike.donkey.lockkit.errors

/**
 * Error occurs when initializeSdk has not been called
 */
object UninitializedSdkError : Throwable(
    message = "The SDK has not been initialized! Please call `initializeSdk()` function with correct sdkToken"
)
