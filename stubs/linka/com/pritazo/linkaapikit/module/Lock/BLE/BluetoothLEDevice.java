// Stand-in for the Linka kit's Lock.BLE.BluetoothLEDevice: a scanned Linka lock and the data of its advertisement.
// It reads the scan record's manufacturer specific data (AD type 0xFF) as four bytes:
// packet type (0xC3), counter, lock activity (1 locking, 2 unlocking, 3 locked, 4 unlocked), battery percent.
// Example record: 02 01 06  05 FF C3 01 03 50 (flags; then packet 0xC3, counter 1, locked, 80%).
package com.pritazo.linkaapikit.module.Lock.BLE;

import android.bluetooth.BluetoothDevice;

public class BluetoothLEDevice {

    public enum LockActivity {
        NONE(0), LOCKING(1), UNLOCKING(2), LOCKED(3), UNLOCKED(4);

        public final byte code;

        LockActivity(int code) {
            this.code = (byte) code;
        }

        static LockActivity of(byte code) {
            for (LockActivity activity : values()) {
                if (activity.code == code) {
                    return activity;
                }
            }
            return NONE;
        }
    }

    public static class AdvData {
        private final byte packetType;
        private final int counter;
        private final LockActivity lockActivity;
        private final int batteryPercent;

        AdvData(byte[] data, int offset) {
            packetType = data[offset];
            counter = data[offset + 1] & 0xFF;
            lockActivity = LockActivity.of(data[offset + 2]);
            batteryPercent = data[offset + 3] & 0xFF;
        }

        public byte getPacketType() {
            return packetType;
        }

        public int getCounter() {
            return counter;
        }

        public LockActivity getLockActivity() {
            return lockActivity;
        }

        public int getBatteryPercent() {
            return batteryPercent;
        }
    }

    private AdvData advData;

    // The last argument's meaning isn't known from the callers; it is ignored.
    public BluetoothLEDevice(BluetoothDevice device, int rssi, byte[] scanRecord, boolean flag) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            if (scanRecord[i + 1] == (byte) 0xFF && length >= 5) {
                advData = new AdvData(scanRecord, i + 2);
                break;
            }
            i += length + 1;
        }
    }

    public AdvData getAdvData() {
        return advData;
    }
}
