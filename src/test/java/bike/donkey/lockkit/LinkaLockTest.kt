/*
 * Runs the SDK's Linka jobs against the LinkaMerchantAPIServiceImpl registry and LocksController,
 * with the test itself acting as the radio. setUp turns on Bluetooth LE and GPS, clears the static
 * current controller, registers MAC with TOKEN and initializes the SDK. act starts a job and keeps
 * calling advertise while the looper runs, so the scans see an advertisement that mirrors the
 * connected lock's state. The last two tests bypass the SDK and drive LockConnectionService
 * directly through recording callbacks.
 */
package bike.donkey.lockkit

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.location.LocationManager
import bike.donkey.lockkit.errors.LockError
import bike.donkey.lockkit.results.FinalizeLockSuccess
import bike.donkey.lockkit.results.PrepareEndRentalSuccess
import bike.donkey.lockkit.updates.ConnectionUpdate
import codes.TransitionReasons
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockStatusPacket.LockState
import com.pritazo.linkaapikit.module.api.LinkaMerchantAPIServiceImpl
import com.pritazo.linkaapikit.module.model.LockConnectionService
import com.pritazo.linkaapikit.module.widget.LocksController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LinkaLockTest {
    private val host = TestHost()
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val updates = mutableListOf<ConnectionUpdate>()
    private var counter = 0

    @Before
    fun setUp() {
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
        shadowOf(host.app.getSystemService(LocationManager::class.java))
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The controller is static, so clearing it stops a lock left over from an earlier test
        // from shaping advertise or fault.
        LocksController.currentLockController = null
        LinkaMerchantAPIServiceImpl.registerLock(MAC, TOKEN)
        assertTrue(host.initializeSdk().isSuccess)
    }

    @After
    fun tearDown() = host.close()

    /** The lock's advertisement: the state it is in (a registered lock starts locked). */
    private fun advertise() {
        // With no connected controller the lock is reported as locked, code 3. The four states map
        // to codes 1 to 4.
        val activity = when (LocksController.currentLockController?.linka?.state ?: LockState.Locked) {
            LockState.Locking -> 1
            LockState.Unlocking -> 2
            LockState.Locked -> 3
            LockState.Unlocked -> 4
        }
        // The counter byte changes on every call, so successive advertisements differ; past 127 it
        // wraps, so 128 becomes -128. The activity byte carries the code chosen above.
        val bytes = byteArrayOf(2, 1, 6, 5, 0xFF.toByte(), 0xC3.toByte(), (++counter).toByte(), activity.toByte(), 80)
        val result = ScanResult(adapter.getRemoteDevice(MAC), ScanRecord.parseFromBytes(bytes), -60, 0L)
        // toList copies the callbacks first, so a callback that starts or stops a scan while
        // handling the result does not alter the collection being iterated.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList()
            .forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** Starts a lock action and runs the main looper while the lock advertises, until the result arrives. */
    private fun <T> act(start: ((Result<T>) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        start { result = it }
        // The predicate advertises on each poll, so the lock keeps being seen until the result
        // arrives or 120 s pass.
        TestHost.idleUntil(120_000) { advertise(); result != null }
        return result ?: error("no result within 120 simulated seconds")
    }

    /**
     * The key argument is the access token registered for MAC in setUp; the passkey is a fixed
     * string.
     */
    private fun initializeLock(key: String = TOKEN) =
        TestHost.await { DonkeyLockKit.initializeLock(MAC, key, "passkey", it) }

    private fun unlock() = act { DonkeyLockKit.unlock(MAC, { u -> updates += u }, it) }
    private fun lock() = act { DonkeyLockKit.lock(MAC, { u -> updates += u }, it) }

    /** The next [moves] moves of the (connected) lock stop half-way with [reason]. */
    private fun fault(reason: Int, moves: Int) =
        LocksController.currentLockController.linka.apply { faultReason = reason; faultyMoves = moves }

    /** A connection service driven directly, as BikeLockController drives it; [calls] gets its callbacks' names. */
    private fun linkaService(calls: MutableList<String>): LockConnectionService {
        // One proxy implements both callback interfaces and records the name of each method
        // called, so tests can look for onQueryLocked, error callbacks or onScanTimeout.
        val callbacks = Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(LockConnectionService.SuccessCallbacks::class.java, LockConnectionService.ErrorCallbacks::class.java)
        ) { _, method, _ -> calls += method.name; null }
        return LockConnectionService(host.app,
            callbacks as LockConnectionService.SuccessCallbacks, callbacks as LockConnectionService.ErrorCallbacks)
            .apply { setLinkaMacAddress(MAC); LinkaMerchantAPIServiceImpl.saveAccessToken(TOKEN) }
    }

    @Test
    fun unlockOpensTheLock() {
        assertTrue(initializeLock().isSuccess)
        val result = unlock()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(LockState.Unlocked, LocksController.currentLockController.linka.state)
        // Unlike the AXA unlock, this one reports no Connected or characteristic step and ends
        // with AutomaticUnlock.
        assertEquals(listOf(ConnectionUpdate.Searching, ConnectionUpdate.Connecting, ConnectionUpdate.AutomaticUnlock), updates)
    }

    @Test
    fun lockClosesTheLock() {
        initializeLock()
        // Locking a lock that is already closed must still succeed.
        assertTrue("already locked", lock().isSuccess)
        assertTrue(unlock().isSuccess)
        assertEquals(LockState.Unlocked, LocksController.currentLockController.linka.state)
        val result = lock()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(LockState.Locked, LocksController.currentLockController.linka.state)
    }

    @Test
    fun prepareEndRentalClosesTheLock() {
        initializeLock()
        assertTrue(unlock().isSuccess)
        val result = act<PrepareEndRentalSuccess> { DonkeyLockKit.prepareEndRental(MAC, { u -> updates += u }, it) }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(LockState.Locked, LocksController.currentLockController.linka.state)
    }

    @Test
    fun finalizeLockRemovesTheKey() {
        initializeLock()
        assertTrue(TestHost.await<FinalizeLockSuccess> { DonkeyLockKit.finalizeLock(MAC, it) }.isSuccess)
        // After finalizeLock, both unlock and lock report OutOfKeys.
        assertEquals(LockError.OutOfKeys, unlock().exceptionOrNull())
        assertEquals(LockError.OutOfKeys, lock().exceptionOrNull())
    }

    @Test
    fun wrongAccessTokenFails() {
        initializeLock("wrong-token")
        assertEquals(LockError.ConnectionError("invalid_access_token"), unlock().exceptionOrNull())
    }

    @Test
    fun unknownMacFails() {
        val unknown = "11:22:33:44:55:66"
        TestHost.await { DonkeyLockKit.initializeLock(unknown, TOKEN, "passkey", it) }
        val result = act { DonkeyLockKit.unlock(unknown, {}, it) }
        assertEquals(LockError.FatalError("mac_address"), result.exceptionOrNull())
    }

    @Test
    fun jammedLockFailsAsBroken() {
        initializeLock()
        assertTrue(unlock().isSuccess)
        // Each of the next ten moves stops with a jam, and the lock action reports LockBroken.
        fault(TransitionReasons.LOCK_JAM, 10)
        assertEquals(LockError.LockBroken, lock().exceptionOrNull())
    }

    @Test
    fun stallIsRetriedWhenTheSettingsListIt() {
        val retryStall = object : MapSource {
            // With lock_stall listed in the Linka config, the single stalled move does not fail
            // the lock, which ends Locked.
            override fun getMap() = mapOf("lock_stall" to AutoRetryBleConfig(1, 0L, false, false))
        }
        // Re-initializing with this override replaces the LockKitConfig definition before the lock
        // is registered.
        host.initializeSdk(TestHost.SDK_TOKEN, module { single { LockKitConfig(linkaConfig = retryStall) } })
        initializeLock()
        assertTrue(unlock().isSuccess)
        fault(TransitionReasons.STALL, 1)
        val result = lock()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(LockState.Locked, LocksController.currentLockController.linka.state)
    }

    @Test
    fun disconnectWhileScanningLeavesTheNextQueryItsOwnScanTime() {
        val calls = mutableListOf<String>()
        val service = linkaService(calls)
        assertTrue(service.query())
        // Five seconds of scanning pass with no advertisement, then a disconnect and a fresh
        // query.
        TestHost.idleUntil(5_000) { false } // scanning; the lock doesn't advertise
        service.onDisconnect()
        assertTrue(service.query())
        // Twelve more seconds reach 17 s after the first query. That is past the first query's 15
        // s timeout but only 12 s into the second, so an onScanTimeout here would come from the
        // first query.
        TestHost.idleUntil(12_000) { false } // past the first query's 15 s scan timeout
        TestHost.idleUntil(2_000) { advertise(); "onQueryLocked" in calls }
        // The test passes only if the second query ends locked, with no error callback and no scan
        // timeout.
        assertTrue(calls.toString(), "onQueryLocked" in calls && calls.none { it.startsWith("error") || it == "onScanTimeout" })
        service.onDisconnect()
    }

    @Test
    fun settingWrittenOnTheServiceIsReadBack() {
        val read = mutableListOf<Int>()
        val calls = mutableListOf<String>()
        val service = linkaService(calls)
        service.setLockStatusCallback(object : LockConnectionService.LockStatusCallback {
            override fun onReadSettingAudio(audio: Int) { read += audio }
        })
        assertTrue(service.query())
        // Both the locked result and a live connection are needed before a setting is written.
        TestHost.idleUntil(30_000) { advertise(); "onQueryLocked" in calls && service.checkIsConnected() }
        assertTrue(calls.toString(), service.checkIsConnected() && "onQueryLocked" in calls)

        // The written value must come back through onReadSettingAudio, with no error callback
        // along the way.
        service.setWrite_setting_audio(LockConnectionService.AUDIO.TONES_ONLY)
        service.doRead_setting_audio()
        TestHost.idleUntil(5_000) { read.isNotEmpty() }
        assertEquals(listOf(LockConnectionService.AUDIO.TONES_ONLY), read)
        assertTrue(calls.toString(), calls.none { it.startsWith("error") })
        service.onDisconnect()
    }

    companion object {
        const val MAC = "AA:BB:CC:DD:EE:FF"
        const val TOKEN = "linka-access-token"
    }
}
