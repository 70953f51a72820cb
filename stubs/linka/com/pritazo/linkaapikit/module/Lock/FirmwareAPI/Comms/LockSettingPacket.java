// Stand-in for the Linka kit's LockSettingPacket: one setting value read back from a lock, by setting index.
package com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms;

public class LockSettingPacket {
    private final int mIndex;
    private final long mValue;

    public LockSettingPacket(int index, long value) {
        mIndex = index;
        mValue = value;
    }

    public int settingIndex() {
        return mIndex;
    }

    public int value() {
        return (int) mValue;
    }

    public long longValue() {
        return mValue;
    }
}
