/*
 * Checked exception whose message includes the sensor status value that was read from the lock.
 */
package bike.donkey.lockkit;

public final class UnrecognizedSensorStatusException extends Exception {
    public UnrecognizedSensorStatusException(int sensorValue) {
        super("Unrecognized sensor status has been read from the lock." +
                " Value of the sensor = " + sensorValue);
    }
}
