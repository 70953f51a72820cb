/*
 * Declares the Koin definitions that build and wire the SDK: configuration, local storage, the
 * server client, and the Bluetooth and location parts. Each single is created on first request and
 * then shared. Definitions take their dependencies through get(), so replacing one binding, such
 * as the BLE client, changes what every consumer receives. The process lifecycle object gives
 * ConnectionMonitor a lifecycle to observe.
 */
package bike.donkey.lockkit

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.cash.sqldelight.adapter.primitive.IntColumnAdapter
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import bike.donkey.lockkit.errors.LockError
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.gson.GsonBuilder
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleDevice
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Where the SDK creates its classes and joins them. [DonkeyKoin] loads [modules] in order, with
 * overrides allowed, so a module added to [modules] before `initializeSdk` replaces a definition
 * (for example `single<RxBleClient>` or `single<FusedLocationProviderClient>`).
 */
object LockkitModules {

    /** System property naming the Donkey server's address (ending in "/"); default: the config's environment. */
    const val SERVER_URL_PROPERTY = "donkey.serverUrl"

    /**
     * Public, unlike the other modules, so code outside this object can refer to it directly.
     */
    val configModule: Module = module {
        single { DonkeyConfig() }
    }

    private val storageModule: Module = module {
        single<SharedPreferences> { androidContext().getSharedPreferences("donkey_lockkit", Context.MODE_PRIVATE) }
        single<LockDatabase> {
            LockDatabaseImpl(
                AndroidSqliteDriver(LockDatabaseImpl.Schema, androidContext(), "donkey_lockkit.db"),
                PositionAdapter(IntColumnAdapter)
            )
        }
        single<KeyStorage> { SqlKeyStorage(get()) }
        single<AccessTokenStore> { DatabaseAccessTokenStore(get()) }
        single<LockSettings> { AuthPreferences(get()) }
        single<LockPreferences> { SharedPreferencesLockPreferences(get()) }
        single { StorageFacade(get()) }
        // The KoinServiceFactory instance itself is passed as the definition, so it is the
        // function Koin calls to produce the shared object.
        single(definition = KoinServiceFactory())
        single { LockSessionImpl(LocationConstants.INSTANCE, get()) }
    }

    private val serverModule: Module = module {
        // The server address is read when RetrofitProvider is first requested, not when the module
        // is declared, so the system property must be set before that request; the example sets it
        // before initializeSdk.
        single {
            RetrofitProvider(
                System.getProperty(SERVER_URL_PROPERTY) ?: get<DonkeyConfig>().environment.serverUrl,
                GsonBuilder(),
                OkHttpClient.Builder()
                    .connectTimeout(BuildConfig.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(BuildConfig.READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(BuildConfig.WRITE_TIMEOUT, TimeUnit.SECONDS)
            )
        }
        // The provider's api is cast to AuthApi; if it has another type, the first resolution
        // fails with ClassCastException.
        single<AuthApi> { get<RetrofitProvider>().api as AuthApi }
        single { AuthManager(get(), get(), get(), get(), LocationConstants.INSTANCE) }
    }

    private val deviceModule: Module = module {
        // Adding the monitor to the CREATED lifecycle delivers its creation event right away. The
        // adapter is null when no BluetoothManager service exists.
        single {
            ConnectionMonitor(androidContext(), androidContext().getSystemService(BluetoothManager::class.java)?.adapter)
                .also { ProcessLifecycle.lifecycle.addObserver(it) }
        }
        single<FusedLocationProviderClient> { LocationServices.getFusedLocationProviderClient(androidContext()) }
        single { LocationFetcher(get(), get<ConnectionMonitor>()) }
        single<RxBleClient> { RxBleClient.create(androidContext()) }
        single { LockConnector(get(), androidContext()) }
        // Unlike the singles, each request builds a new LockBleDevice from four parameters, passed
        // in this order.
        factory { (onLockDevice: (LockManager) -> Unit, device: RxBleDevice, onError: (LockError) -> Unit, onMessage: (String) -> Unit) ->
            LockBleDevice(onLockDevice, device, onError, onMessage)
        }
        single { LockKitConfig() }
        single {
            LockController(
                get<LockConnector>(), get(), get(), get<LockSessionImpl>(), get<ConnectionMonitor>(),
                get<LocationFetcher>(), LockStrings, get(), EmulatorDetector
            )
        }
        single { LockKitController(get(), get<LockController>(), get(), get(), get<LocationFetcher>()) }
    }

    /**
     * The four built-in modules come first, so anything appended after them, as the tests and the
     * example do, wins on conflicting definitions.
     */
    val modules: MutableList<Module> = mutableListOf(configModule, storageModule, serverModule, deviceModule)

    /**
     * The app process' lifecycle, which ConnectionMonitor follows: created once and never destroyed
     * (androidx ProcessLifecycleOwner is not among the SDK's dependencies).
     */
    private object ProcessLifecycle : LifecycleOwner {
        // createUnsafe skips the registry's main-thread checks. The state is set to CREATED once
        // here, and nothing here moves it further.
        override val lifecycle: LifecycleRegistry =
            LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.CREATED }
    }
}
