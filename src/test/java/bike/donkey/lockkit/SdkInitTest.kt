/*
 * Robolectric tests of DonkeyLockKit.initializeSdk against TestHost's server stub: an accepted
 * token succeeds after one authentication request, a repeat call sends none, a stored timestamp
 * over 30 days old leads to a second request after finalizeLock, a refused token makes later
 * actions fail with UninitializedSdkError too, and a closed server still lets initialization
 * succeed.
 */
package bike.donkey.lockkit

import android.content.Context
import bike.donkey.lockkit.errors.UninitializedSdkError
import bike.donkey.lockkit.results.FinalizeLockSuccess
import bike.donkey.lockkit.results.LockingSuccess
import bike.donkey.lockkit.stubs.DonkeyServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SdkInitTest {
    private val host = TestHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun acceptedTokenInitializes() {
        val result = host.initializeSdk()
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(1, host.server.received(DonkeyServerStub.AUTHENTICATION).size)
    }

    @Test
    fun storedTokenAnswersAtOnceAndIsReverifiedWhen30DaysOld() {
        val authentications = { host.server.received(DonkeyServerStub.AUTHENTICATION).size }
        assertTrue(host.initializeSdk().isSuccess)
        assertTrue(host.initializeSdk().isSuccess)
        assertEquals(1, authentications())
        host.app.getSharedPreferences("donkey_lockkit", Context.MODE_PRIVATE).edit()
            .putLong("key_authentication_timestamp", System.currentTimeMillis() - 31L * 24 * 3600 * 1000).commit()
        assertTrue(TestHost.await<FinalizeLockSuccess> { DonkeyLockKit.finalizeLock("AXA:0001", it) }.isSuccess)
        // idleUntil stops after 5 simulated seconds without failing, so the next assertion is what
        // catches a missing request.
        TestHost.idleUntil(5_000) { authentications() == 2 }
        assertEquals(2, authentications())
    }

    @Test
    fun refusedTokenFailsAndKeepsNoToken() {
        val result = host.initializeSdk("bad-token")
        assertEquals(UninitializedSdkError, result.exceptionOrNull())
        val action = TestHost.await<LockingSuccess> { DonkeyLockKit.lock("AXA:0001", {}, it) }
        assertEquals(UninitializedSdkError, action.exceptionOrNull())
    }

    @Test
    fun unreachableServerStillInitializes() {
        // Started and closed at once, so its URL points at a server that no longer answers.
        val gone = DonkeyServerStub.start(TestHost.SDK_TOKEN).apply { close() }
        System.setProperty(LockkitModules.SERVER_URL_PROPERTY, gone.baseUrl())
        assertTrue(host.initializeSdk().isSuccess)
    }
}
