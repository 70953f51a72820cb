// Stand-in for the Linka kit's model.Linka, the record of one Linka lock. Here it is also the lock itself,
// as the in-process merchant server keeps it: its access token, state, battery and settings.
package com.pritazo.linkaapikit.module.model;

import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockStatusPacket;

import java.util.HashMap;
import java.util.Map;

public class Linka {

    // Stands in for the kit's Linka table, which isn't kept here.
    public static class Dao {
        public void init() {
        }
    }

    public static final Dao mlinkaDao = new Dao();

    public String lock_mac_address;
    public String fw_version = "2.0.0";
    public boolean isConnected, isLocked, isUnlocked;

    public final String accessToken;
    public LockStatusPacket.LockState state;
    public int transitionReason;
    public int batteryPercent = 80;
    // A mechanical fault: the next faultyMoves moves stop half-way with faultReason (a jam or a stall).
    public int faultReason, faultyMoves;
    public byte lockActivity;
    public final Map<String, Long> settings = new HashMap<>();

    public Linka(String macAddress, String accessToken) {
        this.lock_mac_address = macAddress;
        this.accessToken = accessToken;
        setState(LockStatusPacket.LockState.Locked, 0);
    }

    public void setState(LockStatusPacket.LockState state, int transitionReason) {
        this.state = state;
        this.transitionReason = transitionReason;
        isLocked = state == LockStatusPacket.LockState.Locked;
        isUnlocked = state == LockStatusPacket.LockState.Unlocked;
    }

    public void recordLockActivity(byte activity) {
        lockActivity = activity;
    }

    public void updateBatteryPercent(int percent) {
        batteryPercent = percent;
    }
}
