package bike.donkey.lockkit

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import bike.donkey.lockkit.errors.UninitializedSdkError
import bike.donkey.lockkit.results.InitSdkSuccess
import bike.donkey.lockkit.stubs.DonkeyServerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SdkInitTest {
    private lateinit var server: DonkeyServerStub

    @Before
    fun setUp() {
        server = DonkeyServerStub.start("good-token")
        System.setProperty(LockkitModules.SERVER_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty(LockkitModules.SERVER_URL_PROPERTY)
    }

    private fun <T> await(start: ((Result<T>) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        start { result = it }
        val deadline = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        return result ?: error("no result")
    }

    @Test
    fun acceptedTokenInitializes() {
        val context = RuntimeEnvironment.getApplication()
        val result = await<InitSdkSuccess> { DonkeyLockKit.initializeSdk(context, "good-token", it) }
        assertTrue(result.toString(), result.isSuccess)
        assertEquals(1, server.received(DonkeyServerStub.AUTHENTICATION).size)
    }

    @Test
    fun refusedTokenFails() {
        val context = RuntimeEnvironment.getApplication()
        val result = await<InitSdkSuccess> { DonkeyLockKit.initializeSdk(context, "bad-token", it) }
        assertEquals(UninitializedSdkError, result.exceptionOrNull())
    }
}
