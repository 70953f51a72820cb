// Stand-in for Google's fused location provider (play-services-location's FusedLocationProviderClient,
// which needs Google Play services): its getCurrentLocation answers the newest location Android's
// LocationManager holds (under Robolectric: shadowOf(locationManager).setLastKnownLocation(...)).
// Only getCurrentLocation is served. Add koinModule() to LockkitModules.modules before
// DonkeyLockKit.initializeSdk (DonkeyKoin allows overrides).
package bike.donkey.lockkit.stubs

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.koin.core.module.Module
import org.koin.dsl.module

object FusedLocationStub {
    @JvmStatic
    fun client(context: Context): FusedLocationProviderClient =
        Proxy.newProxyInstance(
            FusedLocationProviderClient::class.java.classLoader,
            arrayOf(FusedLocationProviderClient::class.java)
        ) { proxy, method, args ->
            when (method.name) {
                "getCurrentLocation" -> currentLocation(context)
                "toString" -> "FusedLocationStub"
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                else -> throw UnsupportedOperationException("FusedLocationStub does not serve ${method.name}")
            }
        } as FusedLocationProviderClient

    private fun currentLocation(context: Context): Task<Location> {
        val manager = context.getSystemService(LocationManager::class.java)!!
        return try {
            // Gives the newest last-known fix (null if none) instead of asking for a fresh one as
            // the real client does.
            Tasks.forResult(manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }
    }

    @JvmStatic
    fun koinModule(): Module = module { single<FusedLocationProviderClient> { client(get()) } }
}
