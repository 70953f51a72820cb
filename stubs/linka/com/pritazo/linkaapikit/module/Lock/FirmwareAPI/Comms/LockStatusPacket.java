// Stand-in for the Linka kit's LockStatusPacket: the state a lock reports (state name, reason of the last change, battery, flags).
package com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms;

import codes.StateFlags;
import codes.TransitionReasons;

public class LockStatusPacket {
    public enum LockState { Locked, Unlocked, Locking, Unlocking }

    public int mTransitionReason;
    private final LockState mLockState;
    private final int mBatteryPercent;
    private final int mStateFlags;

    public LockStatusPacket(LockState lockState, int transitionReason, int batteryPercent, int stateFlags) {
        mLockState = lockState;
        mTransitionReason = transitionReason;
        mBatteryPercent = batteryPercent;
        mStateFlags = stateFlags;
    }

    public LockState GetLockState() {
        return mLockState;
    }

    public int GetBatteryPercent() {
        return mBatteryPercent;
    }

    // Millivolts; 0 when the battery is unknown.
    public int GetBatteryVoltage() {
        return mBatteryPercent > 0 ? 3300 + 9 * mBatteryPercent : 0;
    }

    public int GetStateFlags() {
        return mStateFlags;
    }

    @Override
    public String toString() {
        return "state " + mLockState + " reason " + TransitionReasons.describe(mTransitionReason)
                + " flags " + StateFlags.describe(mStateFlags) + " battery " + mBatteryPercent + "%";
    }
}
