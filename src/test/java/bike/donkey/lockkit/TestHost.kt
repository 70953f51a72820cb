package bike.donkey.lockkit

import android.Manifest
import android.os.Looper
import bike.donkey.lockkit.results.InitSdkSuccess
import bike.donkey.lockkit.stubs.DonkeyServerStub
import org.koin.core.module.Module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host app's part in tests: the Donkey server stand-in, the permissions a phone grants,
 * stand-in modules handed to the SDK, and a clock that runs Robolectric's main looper.
 */
class TestHost(vararg sdkTokens: String = arrayOf(SDK_TOKEN)) : AutoCloseable {
    val server: DonkeyServerStub = DonkeyServerStub.start(*sdkTokens)
    private val added = mutableListOf<Module>()
    val app get() = RuntimeEnvironment.getApplication()

    init {
        // The SDK reads its server address from this property, so it is set here, before any
        // initializeSdk; close() clears it.
        System.setProperty(LockkitModules.SERVER_URL_PROPERTY, server.baseUrl())
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    /** Hands [modules] to the SDK (they override its own definitions) and initializes it with [token]. */
    fun initializeSdk(token: String = SDK_TOKEN, vararg modules: Module): Result<InitSdkSuccess> {
        added += modules
        LockkitModules.modules += modules
        return await { DonkeyLockKit.initializeSdk(app, token, it) }
    }

    override fun close() {
        // Only the modules this host added are removed, so the rest of the SDK's shared list stays
        // as it was.
        LockkitModules.modules -= added.toSet()
        server.close()
        System.clearProperty(LockkitModules.SERVER_URL_PROPERTY)
    }

    companion object {
        const val SDK_TOKEN = "sdk-token"

        /** Starts an action and runs the main looper (simulated time) until its result arrives. */
        fun <T> await(start: ((Result<T>) -> Unit) -> Unit): Result<T> {
            var result: Result<T>? = null
            start { result = it }
            // 120 000 simulated ms in 100 ms steps is at most 1 200 rounds, about 6 real seconds
            // with the 5 ms sleeps.
            idleUntil(120_000) { result != null }
            return result ?: error("no result within 120 simulated seconds")
        }

        /** Runs the main looper in steps of 100 simulated ms until [done] or [maxMillis] pass. */
        fun idleUntil(maxMillis: Long, done: () -> Boolean) {
            var waited = 0L
            while (!done() && waited < maxMillis) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                // Gives other threads, such as the stub server's handler, real time to deliver
                // their work.
                Thread.sleep(5)
                waited += 100
            }
        }
    }
}
