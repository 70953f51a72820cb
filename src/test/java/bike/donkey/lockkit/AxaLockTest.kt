package bike.donkey.lockkit

import bike.donkey.lockkit.stubs.FusedLocationStub
import bike.donkey.lockkit.stubs.SimulatedAxaLock
import bike.donkey.lockkit.stubs.SimulatedBle
import bike.donkey.lockkit.stubs.SimulatedBleClient
import bike.donkey.lockkit.updates.ConnectionUpdate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AxaLockTest {
    private val host = TestHost()
    private val lock = SimulatedAxaLock(NAME, KEY, PASSKEY)
    private val ble = SimulatedBleClient(lock)

    @After
    fun tearDown() = host.close()

    private fun start() {
        assertTrue(host.initializeSdk(TestHost.SDK_TOKEN, SimulatedBle.koinModule(ble), FusedLocationStub.koinModule()).isSuccess)
        assertTrue(TestHost.await { DonkeyLockKit.initializeLock(NAME, KEY, PASSKEY, it) }.isSuccess)
    }

    @Test
    fun initializeLockThenUnlock() {
        start()
        val updates = mutableListOf<ConnectionUpdate>()
        val result = TestHost.await { DonkeyLockKit.unlock(NAME, { u -> updates += u }, it) }
        println("UPDATES $updates RESULT $result")
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(0, lock.status)
    }

    companion object {
        const val NAME = "AXA:4B2E1F"
        const val KEY = "0a1b2c3d-4e5f6071"
        const val PASSKEY = "a1a2a3-b1b2b3-c1c2c3"
    }
}
