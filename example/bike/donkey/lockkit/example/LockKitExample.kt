// Example: the host app's part around DonkeyLockKit, with Robolectric as the host (`mvn -B -Pexample test`).
// It starts the stand-ins (Donkey server, a simulated AXA lock, a Linka lock, the location provider), grants what a
// phone would, and calls the SDK's jobs for an AXA and a Linka lock as an app does, printing what arrives.
// It asserts nothing. Inputs: system properties example.* (see the defaults below).
package bike.donkey.lockkit.example

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import bike.donkey.lockkit.DonkeyLockKit
import bike.donkey.lockkit.LockkitModules
import bike.donkey.lockkit.errors.LockError
import bike.donkey.lockkit.results.LockingSuccess
import bike.donkey.lockkit.results.PrepareEndRentalSuccess
import bike.donkey.lockkit.results.UnlockingSuccess
import bike.donkey.lockkit.stubs.DonkeyServerStub
import bike.donkey.lockkit.stubs.FusedLocationStub
import bike.donkey.lockkit.stubs.SimulatedAxaLock
import bike.donkey.lockkit.stubs.SimulatedBle
import bike.donkey.lockkit.stubs.SimulatedBleClient
import bike.donkey.lockkit.updates.ConnectionUpdate
import com.pritazo.linkaapikit.module.api.LinkaMerchantAPIServiceImpl
import java.time.Duration
import java.util.Collections
import java.util.IdentityHashMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockKitExample {
    /**
     * Each input can be overridden with a system property named example.<name>, for example
     * -Dexample.axaName=AXA:000001; the default is used when the property is unset.
     */
    private fun input(name: String, default: String): String = System.getProperty("example.$name") ?: default

    // The app's side: what it sends to the SDK.
    private val sdkToken = input("sdkToken", SDK_TOKEN)
    private val axaName = input("axaName", "AXA:4B2E1F")
    private val axaKey = input("axaKey", AXA_KEY)
    private val axaPasskey = input("axaPasskey", "a1a2a3-b1b2b3-c1c2c3-d1d2d3")
    private val linkaMac = input("linkaMac", "AA:BB:CC:DD:EE:FF")
    private val linkaToken = input("linkaToken", LINKA_TOKEN)

    // The world's side: what the server and the locks expect (the simulated AXA lock takes axaName and axaPasskey too).
    private val serverTokens = input("serverTokens", SDK_TOKEN).split(",")
    private val axaLockKey = input("axaLockKey", AXA_KEY)
    private val linkaServerToken = input("linkaServerToken", LINKA_TOKEN)

    private val app = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    /**
     * Scans are compared by identity, not equals, so each scan object receives the advertisement
     * exactly once.
     */
    private val scansServed = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())
    /**
     * This starts locked and changes only after Linka results. It decides which state the next
     * Linka advertisement carries.
     */
    private var linkaLocked = true

    @Test
    fun run() {
        // The stand-ins: the Donkey server, the AXA lock in Bluetooth range, the Linka lock, the location provider.
        val server = DonkeyServerStub.start(*serverTokens.toTypedArray())
        // The server is started first so its URL is known. Both the URL and the modules are set
        // before any SDK call below.
        System.setProperty(LockkitModules.SERVER_URL_PROPERTY, server.baseUrl())
        val axaLock = SimulatedAxaLock(axaName, axaLockKey, axaPasskey)
        LockkitModules.modules += listOf(SimulatedBle.koinModule(SimulatedBleClient(axaLock)), FusedLocationStub.koinModule())
        LinkaMerchantAPIServiceImpl.registerLock(linkaMac, linkaServerToken)

        // The phone: Bluetooth LE on, location on with a fix, the permissions granted.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
        val locationManager = app.getSystemService(LocationManager::class.java)!!
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.3731; longitude = 4.8922; time = System.currentTimeMillis()
        })
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )

        // The app.
        job("", "initializeSdk") { _, done -> DonkeyLockKit.initializeSdk(app, sdkToken, done) }
        // Each lock runs the same five jobs in order, and each job waits for its result before the
        // next starts. The Linka lock goes by its MAC address and has an empty passkey.
        for ((name, key, passkey) in listOf(Triple(axaName, axaKey, axaPasskey), Triple(linkaMac, linkaToken, ""))) {
            job(name, "initializeLock") { _, done -> DonkeyLockKit.initializeLock(name, key, passkey, done) }
            job(name, "unlock") { update, done -> DonkeyLockKit.unlock(name, update, done) }
            job(name, "lock") { update, done -> DonkeyLockKit.lock(name, update, done) }
            job(name, "prepareEndRental") { update, done -> DonkeyLockKit.prepareEndRental(name, update, done) }
            job(name, "finalizeLock") { _, done -> DonkeyLockKit.finalizeLock(name, done) }
        }

        println("--- the server received:")
        server.received().forEach { println("  $it") }
        server.close()
    }

    /** Starts a job, prints its updates and its result as they arrive, running the main looper until the result. */
    private fun <T : Any> job(lock: String, job: String, start: ((ConnectionUpdate) -> Unit, (Result<T>) -> Unit) -> Unit) {
        // The trim drops the leading space when lock is empty, as it is for initializeSdk.
        val label = "$lock $job".trim()
        var result: Result<T>? = null
        start({ println("  $label: update $it") }, { result = it })
        var waited = 0
        // waited counts looper time, not wall time: 1800 passes × 100 ms gives 180 s. The wall
        // time is roughly 1800 × 5 ms of sleep plus the work done.
        while (result == null && waited < 180_000) {
            // This runs before each idle slice, so a scan started during the previous slice gets
            // its result in this one.
            advertiseLinka()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short real sleep gives threads outside the main looper a chance to run.
            Thread.sleep(5)
            waited += 100
        }
        val error = result?.exceptionOrNull()
        // With no error and a result present, this prints the success type's simple name.
        println("  $label: " + when {
            result == null -> "no result within 180 s"
            error is LockError -> "${error.code}: ${error.message}"
            error != null -> "${error::class.simpleName}: ${error.message}"
            else -> result!!.getOrThrow()::class.simpleName
        })
        // Only a Linka success changes linkaLocked. A failure, or no result, leaves it as it was.
        if (lock == linkaMac) when (result?.getOrNull()) {
            is UnlockingSuccess -> linkaLocked = false
            is LockingSuccess, is PrepareEndRentalSuccess -> linkaLocked = true
        }
    }

    /** The radio: the Linka lock's advertisement (its state: 3 locked, 4 unlocked) reaches each scan once. */
    private fun advertiseLinka() {
        // Without this check, getRemoteDevice would throw IllegalArgumentException on a malformed
        // example.linkaMac.
        if (!BluetoothAdapter.checkBluetoothAddress(linkaMac)) return
        // The scanner is null while Bluetooth is off, and then nothing is advertised.
        val scanner = adapter.bluetoothLeScanner ?: return
        for (scan in shadowOf(scanner).activeScans) {
            if (!scansServed.add(scan)) continue
            // The state byte follows linkaLocked, so scans after an unlock see the unlocked state.
            val record = byteArrayOf(2, 1, 6, 5, 0xFF.toByte(), 0xC3.toByte(), scansServed.size.toByte(), if (linkaLocked) 3 else 4, 80)
            scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                ScanResult(adapter.getRemoteDevice(linkaMac), ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos()))
        }
    }

    private companion object {
        const val SDK_TOKEN = "demo-sdk-token"
        const val AXA_KEY = "0a1b2c3d-4e5f6071"
        const val LINKA_TOKEN = "demo-linka-token"
    }
}
