/*
 * Bundles an open BLE connection with its battery, software revision and sensor readings.
 * withSensor keeps every field except sensor, which it replaces, giving the same result as
 * copy(sensor = sensor).
 */
package bike.donkey.lockkit

import com.polidea.rxandroidble2.RxBleConnection

internal data class LockConnection(
    val connection: RxBleConnection,
    val battery: Int?,
    val swRevision: SwRevision?,
    val sensor: Int
) {
    companion object {
        @JvmStatic
        fun withSensor(lockConnection: LockConnection, sensor: Int) =
            LockConnection(
                lockConnection.connection,
                lockConnection.battery,
                lockConnection.swRevision,
                sensor
            )
    }
}
