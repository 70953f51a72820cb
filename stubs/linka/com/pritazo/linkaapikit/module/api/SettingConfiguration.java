// Stand-in for the Linka kit's api.SettingConfiguration: the lock settings a merchant configures; -1 = not configured.
package com.pritazo.linkaapikit.module.api;

public class SettingConfiguration {
    public int theftDuration = -1, theftInterval = -1, unlockedInterval = -1, lockedInterval = -1, statePing = -1;
    public int gnssFilter = -1, gnssMode = -1, loopControl = -1, motorSpeed = -1, lockWithMovement = -1;
    public int disconnectedLock = -1, unlockBattery = -1, fullGps = -1, lockBattery = -1, volume = -1, modemType = -1;
    public int gpsOffBatteryPercent = -1, unlockedMovement = -1, sleepBattery = -1;
    public int periodAInterval = -1, periodBInterval = -1, periodAStart = -1, periodBStart = -1;
    public int assistNow = -1, networkCode = -1, unlockedDuration = -1;
    public int audio = -1, lockedSleep = -1, unlockedSleep = -1;
}
