/*
 * Keeps the SDK token in LockSettings, checks it with the API, and re-authenticates once the
 * stored success timestamp is old enough. authenticate saves the token before calling the API, so
 * refreshIfExpired can reuse it later. trackEvent picks a per-lock token and posts one event.
 */
package bike.donkey.lockkit

class AuthManager internal constructor(
    private val tokenStore: LockSettings,
    private val keyStorage: KeyStorage,
    private val accessTokenStore: AccessTokenStore,
    private val api: AuthApi,
    private val clock: LocationConstants,
) {
    fun hasToken(): Boolean = tokenStore.token != null

    suspend fun refreshIfExpired(): Outcome<Unit>? {
        // Re-authenticate once the last successful authentication is 30 days old
        val expired = (clock.now() - tokenStore.timestamp) >= 2592000000L
        // Returns null when no refresh is due or no token is stored; 2592000000 ms is 30 ×
        // 86400000.
        return if (expired) tokenStore.token?.let { authenticate(it) } else null
    }

    suspend fun authenticate(token: String): Outcome<Unit> {
        tokenStore.token = token
        val r = api.postAuthentication(SdkAuthenticationRequest(token))
        // Only an invalid-token failure clears the saved token; other failures keep it for a
        // retry.
        if (r is Outcome.Failure && r.error is InvalidSdkTokenException) {
            tokenStore.token = null
        }
        return r.onSuccess { tokenStore.timestamp = clock.now() }
    }

    suspend fun trackEvent(
        eventType: EventType,
        lockName: String,
        coordinates: Coordinates?,
        accuracy: Float?
    ): Outcome<Unit> {
        // MAC-address names use a stored access token; other names use the text of the stored key
        // before its first dash, or null.
        val token = if (isValidMacAddress(lockName)) accessTokenStore.findToken(lockName)
        else keyStorage.getStoredKey(lockName)?.split("-")?.firstOrNull()

        return api.postTrackedEvents(
            token = token,
            request = TrackedEventRequest(TrackedEventRequest.Instance(eventType, coordinates, accuracy)),
        )
    }
}
