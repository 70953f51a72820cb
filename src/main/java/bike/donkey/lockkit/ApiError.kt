package bike.donkey.lockkit

/**
 * Base of the errors a Donkey server call fails with (see [Outcome.Failure]).
 */
open class ApiError(message: String) : Exception(message)
