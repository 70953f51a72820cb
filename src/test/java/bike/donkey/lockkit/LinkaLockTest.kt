package bike.donkey.lockkit

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.location.LocationManager
import bike.donkey.lockkit.errors.LockError
import bike.donkey.lockkit.updates.ConnectionUpdate
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockStatusPacket.LockState
import com.pritazo.linkaapikit.module.api.LinkaMerchantAPIServiceImpl
import com.pritazo.linkaapikit.module.widget.LocksController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        LocksController.currentLockController = null
        LinkaMerchantAPIServiceImpl.registerLock(MAC, TOKEN)
        assertTrue(host.initializeSdk().isSuccess)
    }

    @After
    fun tearDown() = host.close()

    /** The lock's advertisement: the state it is in (a registered lock starts locked). */
    private fun advertise() {
        val activity = when (LocksController.currentLockController?.linka?.state ?: LockState.Locked) {
            LockState.Locking -> 1
            LockState.Unlocking -> 2
            LockState.Locked -> 3
            LockState.Unlocked -> 4
        }
        val bytes = byteArrayOf(2, 1, 6, 5, 0xFF.toByte(), 0xC3.toByte(), (++counter).toByte(), activity.toByte(), 80)
        val result = ScanResult(adapter.getRemoteDevice(MAC), ScanRecord.parseFromBytes(bytes), -60, 0L)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList()
            .forEach { it.onScanResult(ScanSettingsAllMatches, result) }
    }

    /** Starts a lock action and runs the main looper while the lock advertises, until the result arrives. */
    private fun <T> act(start: ((Result<T>) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        start { result = it }
        TestHost.idleUntil(120_000) { advertise(); result != null }
        return result ?: error("no result within 120 simulated seconds")
    }

    private fun initializeLock(key: String = TOKEN) =
        TestHost.await { DonkeyLockKit.initializeLock(MAC, key, "passkey", it) }

    private fun unlock() = act { DonkeyLockKit.unlock(MAC, { u -> updates += u }, it) }
    private fun lock() = act { DonkeyLockKit.lock(MAC, { u -> updates += u }, it) }

    @Test
    fun unlockOpensTheLock() {
        assertTrue(initializeLock().isSuccess)
        val result = unlock()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(LockState.Unlocked, LocksController.currentLockController.linka.state)
        assertTrue(updates.toString(), updates.containsAll(listOf(ConnectionUpdate.Searching, ConnectionUpdate.Connected)))
    }

    companion object {
        const val MAC = "AA:BB:CC:DD:EE:FF"
        const val TOKEN = "linka-access-token"
        const val ScanSettingsAllMatches = 1
    }
}
