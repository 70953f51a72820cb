package bike.donkey.lockkit

/**
 * Outcome is either `Success(data)` for successful outcomes and `Failure(error)` for failures.
 */
sealed class Outcome<out D> {

    /**
     * onSuccess is invoked with the data on the outcome when the outcome is a Success.
     *
     * val result: Outcome<User> = loadUser()
     *
     * result.onSuccess { data ->
     *      // do something with data
     * }
     */
    suspend fun onSuccess(func: suspend (D) -> Unit): Outcome<D> {
        // Both handlers return this unchanged, so they chain: result.onSuccess {...}.onFailure
        // {...}. Failure is an Outcome<Nothing>, which fits any Outcome<D> because D is out.
        if (this is Success)
            func(data)
        return this
    }

    /**
     * onFailure is invoked with the error on the outcome when the outcome is a Failure.
     *
     * val result: Outcome<User> = loadUser()
     *
     * result.onFailure { error ->
     *      // do something with error
     * }
     */
    suspend fun onFailure(func: suspend (Throwable) -> Unit): Outcome<D> {
        // func receives the ApiError typed as Throwable. Being suspend, it may call other suspend
        // functions.
        if (this is Failure) func(error)
        return this
    }

    /**
     * Success represents a successful outcome. It wraps the result inside ´data´.
     */
    data class Success<D>(val data: D) : Outcome<D>()

    /**
     * Failure represents a failure. It wraps the error information inside ´error´.
     */
    data class Failure(val error: ApiError) : Outcome<Nothing>()
}
