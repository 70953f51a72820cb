/*
 * Runs the SDK's AXA jobs end to end against a simulated lock, a stub server and stub location
 * through TestHost. Each test first calls start, which initializes the SDK with the simulated BLE
 * and location modules and then registers the lock with a key and passkey. tearDown closes the
 * host. The assertions check the updates reported, the lock's status value (0 after unlocking, 1
 * after locking) and what the server received.
 */
package bike.donkey.lockkit

import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import bike.donkey.lockkit.errors.LockError
import bike.donkey.lockkit.errors.OngoingActionError
import bike.donkey.lockkit.stubs.DonkeyServerStub
import bike.donkey.lockkit.stubs.FusedLocationStub
import bike.donkey.lockkit.stubs.SimulatedAxaLock
import bike.donkey.lockkit.stubs.SimulatedBle
import bike.donkey.lockkit.stubs.SimulatedBleClient
import bike.donkey.lockkit.updates.ConnectionUpdate
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AXA jobs through DonkeyLockKit over (simulated) Bluetooth LE. */
@RunWith(RobolectricTestRunner::class)
class AxaLockTest {
    private val host = TestHost()
    private val lock = SimulatedAxaLock(NAME, KEY, PASSKEY)

    @After
    fun tearDown() = host.close()

    /**
     * The defaults give a working lock; tests override the key or passkey to provoke failures.
     * Both setup steps are asserted, so a later failure points at the action itself.
     */
    private fun start(key: String = KEY, passkey: String = PASSKEY) {
        val ble = SimulatedBleClient(lock)
        assertTrue(host.initializeSdk(TestHost.SDK_TOKEN, SimulatedBle.koinModule(ble), FusedLocationStub.koinModule()).isSuccess)
        assertTrue(TestHost.await { DonkeyLockKit.initializeLock(NAME, key, passkey, it) }.isSuccess)
    }

    private fun unlock(updates: MutableList<ConnectionUpdate> = mutableListOf()) =
        TestHost.await { DonkeyLockKit.unlock(NAME, { u -> updates += u }, it) }

    private fun lockAgain() = TestHost.await { DonkeyLockKit.lock(NAME, {}, it) }

    @Test
    fun initializeLockThenUnlock() {
        start()
        val updates = mutableListOf<ConnectionUpdate>()
        val result = unlock(updates)

        assertTrue(result.toString(), result.isSuccess)
        // An unlock reports exactly these five updates in this order; the read step carries the
        // values 1 and "1.2".
        assertEquals(
            listOf(
                ConnectionUpdate.Searching, ConnectionUpdate.Connecting, ConnectionUpdate.Connected,
                ConnectionUpdate.ReadCharacteristics(1, "1.2"), ConnectionUpdate.SendingCommand
            ),
            updates
        )
        assertEquals(0, lock.status)
    }

    @Test
    fun lockAfterUnlock() {
        start()
        assertTrue(unlock().isSuccess)
        val result = lockAgain()

        assertTrue(result.toString(), result.isSuccess)
        assertEquals(1, lock.status)
    }

    @Test
    fun prepareEndRentalLocksAndChecksTheLock() {
        start()
        assertTrue(unlock().isSuccess)
        val updates = mutableListOf<ConnectionUpdate>()
        val result = TestHost.await { DonkeyLockKit.prepareEndRental(NAME, { u -> updates += u }, it) }

        assertTrue(result.toString(), result.isSuccess)
        assertEquals(ConnectionUpdate.ExtraLockCheck, updates.last())
        assertEquals(1, lock.status)
    }

    @Test
    fun prepareEndRentalFailsWhenTheLockOpensDuringTheExtraCheck() {
        start()
        assertTrue(unlock().isSuccess)
        // The update callback opens the lock (status 0) just as the extra check starts, so the
        // check that follows finds it open.
        val result = TestHost.await { cb ->
            DonkeyLockKit.prepareEndRental(NAME, { u -> if (u == ConnectionUpdate.ExtraLockCheck) lock.setStatus(0) }, cb)
        }

        assertTrue(result.toString(), result.exceptionOrNull() is LockError.ExtraLockCheckFailed)
    }

    @Test
    fun finalizeLockThenUnlockIsOutOfKeys() {
        start()
        assertTrue(unlock().isSuccess)
        val result = TestHost.await { DonkeyLockKit.finalizeLock(NAME, it) }

        assertTrue(result.toString(), result.isSuccess)
        // After finalizing, the lock is disconnected and its keys are gone, so a new unlock is
        // refused with OutOfKeys.
        assertEquals(RxBleConnectionState.DISCONNECTED, lock.connectionState)
        assertEquals(LockError.OutOfKeys, unlock().exceptionOrNull())
    }

    // --- the rules the jobs rest on ---

    @Test
    fun nameNeitherAxaNorMacIsInvalid() {
        start()
        val result = TestHost.await { DonkeyLockKit.initializeLock("bike-42", KEY, PASSKEY, it) }
        assertEquals(LockError.InvalidDeviceName, result.exceptionOrNull())
    }

    @Test
    fun outOfKeysAfterTheLastSegment() {
        // Keeping only the first passkey segment, "a1a2a3", leaves enough for the unlock but not
        // for the next lock.
        start(passkey = PASSKEY.substringBefore("-"))
        assertTrue(unlock().isSuccess)
        assertEquals(LockError.OutOfKeys, lockAgain().exceptionOrNull())
    }

    @Test
    fun wrongKeyTimesOutAndIsNotTracked() {
        start(key = "ffffffff-ffffffff")
        assertEquals(LockError.UnlockTimeout, unlock().exceptionOrNull())
        assertEquals(1, lock.status)
        // Waits up to 5 s for a tracked event, so the zero count below is checked after that
        // window rather than at once.
        TestHost.idleUntil(5_000) { host.server.received(DonkeyServerStub.TRACKED_EVENTS).isNotEmpty() }
        assertEquals(0, host.server.received(DonkeyServerStub.TRACKED_EVENTS).size)
    }

    @Test
    fun secondActionWhileOneRunsIsRefused() {
        start()
        var first: Result<*>? = null
        // The unlock is started without waiting, so the lock below arrives while it is still
        // running and must be refused. The first job then has up to 60 s to finish on its own.
        DonkeyLockKit.unlock(NAME, {}) { first = it }
        assertEquals(OngoingActionError, lockAgain().exceptionOrNull())
        TestHost.idleUntil(60_000) { first != null }
        assertTrue(first.toString(), first!!.isSuccess)
    }

    @Test
    fun firstUnlockWithoutNetworkIsRefused() {
        // The active network is cleared before start, so the SDK begins with no connection.
        shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        start()
        assertEquals(LockError.OfflineDuringPickup, unlock().exceptionOrNull())
        assertEquals(1, lock.status)
    }

    @Test
    fun unlockIsTrackedWithTheLocation() {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.6761; longitude = 12.5683; accuracy = 10f; time = System.currentTimeMillis()
        }
        // The location is simulated before start so that it is available when the unlock is
        // tracked. The event's latitude is then compared with it within 1e-6.
        shadowOf(host.app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        start()
        assertTrue(unlock().isSuccess)
        TestHost.idleUntil(10_000) { host.server.received(DonkeyServerStub.TRACKED_EVENTS).isNotEmpty() }

        // single() also asserts that exactly one tracked event was sent for the unlock.
        val event = host.server.received(DonkeyServerStub.TRACKED_EVENTS).single().json().getAsJsonObject("tracked_event")
        assertEquals("unlock", event.get("event_name").asString)
        assertEquals(55.6761, event.get("latitude").asDouble, 1e-6)
    }

    companion object {
        const val NAME = "AXA:4B2E1F"
        const val KEY = "0a1b2c3d-4e5f6071"
        const val PASSKEY = "a1a2a3-b1b2b3-c1c2c3"
    }
}
