/*
 * Retrofit endpoints for SDK authentication and for posting tracked events with an optional
 * Authorization token.
 */
package bike.donkey.lockkit

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthApi {
    @POST("api/sdk/authentication")
    suspend fun postAuthentication(@Body request: SdkAuthenticationRequest): Outcome<Unit>

    @POST("api/sdk/tracked_events")
    suspend fun postTrackedEvents(
        @Header("Authorization") token: String?,
        @Body request: TrackedEventRequest
    ): Outcome<Unit>
}
