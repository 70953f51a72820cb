/*
 * Turns BLE scan results into lock devices and keeps only those whose advertised name prefix or
 * advertised service UUIDs match a known lock type. It also provides hex and MAC string helpers.
 * mapScanResults wraps each ScanResult in a LockDevice, then drops any device that
 * detectDeviceType classes as Invalid. The remaining top-level functions are extension or alias
 * forms that forward to these helpers or to RxErrors and BooleanChecks.
 */
package bike.donkey.lockkit

import android.os.ParcelUuid
import com.polidea.rxandroidble2.scan.ScanResult
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

private fun toDevice(result: ScanResult): LockDevice {
    return LockDevice(result.bleDevice, result.scanRecord, result.rssi)
}

private fun isSupported(device: LockDevice): Boolean {
    return detectDeviceType(device) != LockDevice.DeviceType.Invalid
}

/**
 * Checks run in a fixed order and the first match wins. The FITCOO, CK and TFT100 name prefixes
 * are tried before the AXA service check, so a device that has both a matching prefix and an AXA
 * service UUID is classed by its prefix; a device that matches nothing is Invalid.
 */
fun detectDeviceType(device: LockDevice): LockDevice.DeviceType {
    if (device.name.startsWith(LockDevice.DeviceType.FITCOO.code)) {
        return LockDevice.DeviceType.FITCOO
    }
    if (device.name.startsWith(LockDevice.DeviceType.CK.code)) {
        return LockDevice.DeviceType.CK
    }
    if (device.name.startsWith(LockDevice.DeviceType.TFT100.code)) {
        return LockDevice.DeviceType.TFT100
    }
    // Either the alternate or the main lock service UUID in the advertisement marks AXA. A missing
    // scan record or UUID list makes the null-safe chain yield null, which orFalse turns into
    // false.
    if (device.scanRecord?.serviceUuids?.contains(
            ParcelUuid(LockBleDevice.getAltServiceUuid())
        ).orFalse()
        || device.scanRecord?.serviceUuids?.contains(
            ParcelUuid(LockBleDevice.getLockServiceUuid())
        ).orFalse()
    ) {
        return LockDevice.DeviceType.AXA
    }
    if (device.name.startsWith(LockDevice.DeviceType.COMODULE.code)) {
        return LockDevice.DeviceType.COMODULE
    }
    if (device.name.startsWith(LockDevice.DeviceType.LINKA.code)) {
        return LockDevice.DeviceType.LINKA
    }
    return LockDevice.DeviceType.Invalid
}

fun mapScanResults(observable: Observable<ScanResult>): Observable<LockDevice> {
    return observable.map(::toDevice).filter(::isSupported)
}

/**
 * Reads two characters per byte, high nibble first, so "0aff" gives the bytes 0x0A and 0xFF; the
 * input is expected to hold an even number of hex digits.
 */
fun hexToBytes(string: String): ByteArray {
    val length = string.length
    val data = ByteArray(length / 2)
    var i = 0
    while (i < length) {
        // shl 4 moves the first digit into the high nibble, and toByte keeps the low 8 bits, so
        // "ff" becomes the signed byte -1.
        data[i / 2] = ((Character.digit(string[i], 16) shl 4) + Character.digit(
            string[i + 1], 16
        )).toByte()
        i += 2
    }
    return data
}

/**
 * Each byte becomes two lowercase hex digits, so byte -1 gives "ff" and byte 10 gives "0a"; for
 * lowercase even-length input this reverses hexToBytes.
 */
fun bytesToHex(byteArray: ByteArray): String =
    byteArray.joinToString("") { String.format("%02x", it) }

/**
* Checks whether the whole string is a MAC address of the form "00:00:00:00:00:00" or "00-00-00-00-00-00".
 Only hex digits are accepted; a null string does not match.

* @param [address] the string to be matched for a MAC address
*/
fun isMacAddress(address: String?): Boolean {
    // The pattern is anchored at both ends, and each of the five separators may be a colon or a
    // dash on its own, so mixed forms like "00:11-22:33-44:55" also match.
    return address
        ?.matches(Regex("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})\$"))
        .orFalse()
}

// Extension forms of the helpers above and of RxErrors/BooleanChecks for Kotlin callers
@JvmName("isMacAddressExt")
fun String?.isMacAddress(): Boolean = isMacAddress(this)

fun isValidMacAddress(address: String?): Boolean = isMacAddress(address)

@JvmName("hexToBytesExt")
fun String.hexToBytes(): ByteArray = hexToBytes(this)

fun Observable<ScanResult>.toLockDevices(): Observable<LockDevice> = mapScanResults(this)

fun <T : Any> T.asObservable(): Observable<T> = RxErrors.justOrEmpty(this)

fun Observable<*>.subscribeInto(disposables: CompositeDisposable): Disposable = RxErrors.subscribeAndTrack(this, disposables)

@Suppress("UNCHECKED_CAST")
fun <T : Any> Observable<T>.timeoutOn(scheduler: Scheduler): Observable<T> = RxErrors.withTimeout(this, scheduler) as Observable<T>

fun <T : Any> Maybe<T>.subscribeCatching(onError: (Throwable) -> Unit): Maybe<T> = RxErrors.doOnMaybeError(this, onError)

fun Maybe<*>.tracked(): Disposable = RxErrors.subscribeMaybe(this)

fun Boolean?.orFalse(): Boolean = BooleanChecks.orFalse(this)

fun Boolean?.isOrFalse(): Boolean = BooleanChecks.orFalse(this)

@Suppress("DEPRECATION")
val Boolean?.orFalseLegacy: Boolean get() = BooleanChecks.orFalseLegacy(this)
