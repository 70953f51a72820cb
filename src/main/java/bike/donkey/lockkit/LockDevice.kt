package bike.donkey.lockkit

import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanRecord

/**
 * A lock found by a BLE scan; its type is detected from the advertised name and services.
 */
class LockDevice(
    val bleDevice: RxBleDevice,
    val scanRecord: ScanRecord?,
    val rssi: Int
) {
    val name: String get() = bleDevice.name.orEmpty()
    val address: String get() = bleDevice.macAddress
    /**
     * Recomputed on every read, not cached.
     */
    val deviceType: DeviceType get() = detectDeviceType(this)
    /**
     * Only COMODULE devices get data. The id is the name without its prefix, so "COMODULE1234"
     * gives "1234".
     */
    val comoduleData: ComoduleData?
        get() = if (deviceType == DeviceType.COMODULE) ComoduleData(name.removePrefix(DeviceType.COMODULE.code)) else null

    // the order matters: callers match on the ordinals
    enum class DeviceType(val code: String) {
        FITCOO("FITCOO"),
        CK("CK"),
        TFT100("TFT100"),
        AXA("AXA"),
        COMODULE("COMODULE"),
        LINKA("LINKA"),
        /**
         * Empty code, so it is never a real name prefix.
         */
        Invalid("")
    }

    enum class ProtocolKind(val value: String) {
        COMODULE("comodule"),
        LINKA("linka")
    }

    class ComoduleData(val deviceId: String?)
}
