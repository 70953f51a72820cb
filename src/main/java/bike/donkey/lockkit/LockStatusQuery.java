/*
 * Three yes-or-no queries on permissions, Bluetooth and connectivity.
 */
package bike.donkey.lockkit;

public interface LockStatusQuery {
    public boolean hasLocationPermission();
    public boolean isBluetoothEnabled();
    public boolean isOnline();
}
