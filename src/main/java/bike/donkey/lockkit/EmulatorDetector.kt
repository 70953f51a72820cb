/*
 * Reports whether the Espresso test framework is on the classpath and whether the device's Build
 * properties match known emulator markers. Each answer is computed on first request through a lazy
 * property and then cached for the rest of the process.
 */
package bike.donkey.lockkit

import android.os.Build

@Suppress("MemberVisibilityCanBePrivate")
internal object EmulatorDetector {

    private val espressoCheck: Boolean by lazy { hasEspressoClass() }

    /**
     * Being lazy, this runs only after object initialization, so the marker lists below are
     * already populated when hasEmulatorProps reads them.
     */
    private val emulatorCheck: Boolean by lazy { hasEmulatorProps() }

    // Build property markers that indicate an emulator
    private val brandPrefixes = listOf("generic")
    private val devicePrefixes = listOf("generic")
    private val fingerprintMarkers = listOf("generic", "unknown")
    private val hardwareMarkers = listOf("goldfish", "ranchu")
    private val modelMarkers = listOf("google_sdk", "Emulator", "Android SDK built for x86")
    private val manufacturerMarkers = listOf("Genymotion")
    private val productMarkers =
        listOf("sdk_google", "google_sdk", "sdk", "sdk_x86", "vbox86p", "emulator", "simulator")

    private fun hasEspressoClass(): Boolean {
        return try {
            // Loading succeeds only when Espresso is on the classpath; only ClassNotFoundException
            // is caught, so any other loading error propagates to the caller.
            Class.forName("androidx.test.espresso.Espresso")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    private fun hasEmulatorProps(): Boolean {
        return when {
            // Brand and device must both start with "generic", e.g. BRAND "generic_x86" with
            // DEVICE "generic_x86"; every later branch needs only one property to match.
            brandPrefixes.any { Build.BRAND.startsWith(it) }
                    && devicePrefixes.any { Build.DEVICE.startsWith(it) } -> true
            fingerprintMarkers.any { Build.FINGERPRINT.startsWith(it) } -> true
            // Unlike the prefix checks above, these are case-sensitive substring matches, so a
            // PRODUCT containing "sdk" anywhere counts as an emulator.
            hardwareMarkers.any { Build.HARDWARE.contains(it) } -> true
            modelMarkers.any { Build.MODEL.contains(it) } -> true
            manufacturerMarkers.any { Build.MANUFACTURER.contains(it) } -> true
            productMarkers.any { Build.PRODUCT.contains(it) } -> true
            else -> false
        }
    }

    @JvmStatic
    fun isEspressoPresent(): Boolean {
        return espressoCheck
    }

    @JvmStatic
    fun isEmulator(): Boolean {
        return emulatorCheck
    }
}
