/*
 * Turns a one-shot current-location request to the fused location provider into a suspend call
 * that returns a LocationResult. execute suspends and passes a ResumeWithLocation built from the
 * continuation as the callback to requestLocation.
 */
package bike.donkey.lockkit

import android.annotation.SuppressLint
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The permission lint is suppressed because requestLocation checks hasLocationPermission itself
 * before calling getCurrentLocation.
 */
@SuppressLint("MissingPermission")
internal class LocationFetcher(
    private val client: FusedLocationProviderClient,
    private val deviceStatus: LockStatusQuery
) : SuspendTask<LocationResult> {

    private fun requestLocation(callback: (LocationResult) -> Unit) {
        // Without permission the callback runs immediately and the client is never called.
        when (deviceStatus.hasLocationPermission()) {
            false -> callback(LocationResult.NotAllowed)
            else -> {
                val cancellationTokenSource = CancellationTokenSource()

                // A null Location is passed through unchanged, and LocationMapper decides the
                // result for it.
                val locationResult: (Location?) -> Unit =
                    { callback(LocationMapper.toLocationResult(it)) }

                val locationError: (Exception) -> Unit =
                    { callback(LocationResult.LocationError(it)) }

                client.getCurrentLocation(
                    LocationRequest.PRIORITY_HIGH_ACCURACY,
                    cancellationTokenSource.token
                ).run {
                    // When the task succeeds or fails, the matching listener maps the outcome and
                    // calls back.
                    addOnSuccessListener(locationResult)
                    addOnFailureListener(locationError)
                }
            }
        }
    }

    override suspend fun execute(): LocationResult {
        return suspendCancellableCoroutine { cancellableContinuation ->
            requestLocation(ResumeWithLocation(cancellableContinuation))
        }
    }
}
