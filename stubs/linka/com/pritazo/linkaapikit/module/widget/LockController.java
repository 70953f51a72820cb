// Stand-in for the Linka kit's widget.LockController, the Bluetooth LE controller of one Linka lock.
// Here it plays the lock itself (its state and settings kept in the Linka record), driven only by LockConnectionService's calls:
// doConnectDevice -> onConnect, onSettled, then a status packet, repeated every second while connected;
// doUnlock/doLock -> "Unlocking"/"Locking" then "Unlocked"/"Locked" with reason 3 (commanded), or, while the lock
// has a fault (Linka.faultyMoves), only "Unlocking"/"Locking" with the fault's reason (jam, stall);
// setting writes are kept and read back as setting packets. Everything answers on the main looper, after the connect.
// Quick commands (sent by advertising before connecting) aren't modelled: the lock acts on the connection's commands.
package com.pritazo.linkaapikit.module.widget;

import android.os.Handler;
import android.os.Looper;

import codes.TransitionReasons;

import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockSettingPacket;
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockContextPacket;
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockInfoPacket;
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockStatusPacket;
import com.pritazo.linkaapikit.module.api.SettingConfiguration;
import com.pritazo.linkaapikit.module.helpers.LogHelper;
import com.pritazo.linkaapikit.module.model.Linka;
import com.pritazo.linkaapikit.module.model.LockConnectionService;

public class LockController {

    public interface OnRefreshListener {
        void onRefresh(LockController lockController);
        void onRefreshSettings(LockController lockController);
    }

    public interface LinkaBLEConnectionManager {
        void onConnect(LockController lockController);
        void onLostConnection(LockController lockController);
        void onReadRSSI(LockController lockController, int RSSI);
        void onSettled(LockController lockController);
    }

    public interface LinkaBLECommunicationManager {
        void onFetchLockStatusPacket(LockController lockController, LockStatusPacket packet);
        void onFetchLockSettingsPacket(LockController lockController, LockSettingPacket packet);
        void onFetchLockContextPacket(LockController lockController, LockContextPacket packet);
        void onFetchLockInfoPacket(LockController lockController, LockInfoPacket packet);
        void onFetchLockTamperWarning(LockController lockController, LockStatusPacket lockStatusPacket);
        void onFetchLockBatteryLowWarning(LockController lockController, LockStatusPacket lockStatusPacket);
        void onFetchLockBatteryCriticallyLowWarning(LockController lockController, LockStatusPacket lockStatusPacket);
        void onFetchLockingBlockedError();
    }

    static final String TAG = "LinkaLockController";
    static final long STATUS_PERIOD_MILLIS = 1000;

    public static int PostLockDelaySeconds = 0;

    public SettingConfiguration settingConfiguration;
    public boolean DisableAutomaticDisconnect;
    public boolean isCRCFactoryReset;
    public boolean shouldSendCRCMismatchNotifacation;
    public int lockD2crc;
    public String lockLog = "";

    private final Linka linka;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRefreshListener refreshListener;
    private LinkaBLEConnectionManager connectionManager;
    private LinkaBLECommunicationManager communicationManager;

    private final Runnable statusTick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, STATUS_PERIOD_MILLIS);
            reportStatus();
        }
    };

    public LockController(Linka linka) {
        this.linka = linka;
    }

    public Linka getLinka() {
        return linka;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setConnectionManager(LinkaBLEConnectionManager manager) {
        connectionManager = manager;
    }

    public void setCommunicationManager(LinkaBLECommunicationManager manager) {
        communicationManager = manager;
    }

    public void doConnectDevice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                linka.isConnected = true;
                if (connectionManager != null) {
                    connectionManager.onConnect(LockController.this);
                    connectionManager.onSettled(LockController.this);
                }
                handler.post(statusTick);
            }
        });
    }

    public void doDisconnectDevice() {
        handler.removeCallbacksAndMessages(null);
        linka.isConnected = false;
    }

    public void deinitialize() {
        refreshListener = null;
        connectionManager = null;
        communicationManager = null;
    }

    public void emptyEncryptedSettingsQueue() {
    }

    void reportStatus() {
        if (linka.isConnected && communicationManager != null) {
            communicationManager.onFetchLockStatusPacket(this,
                    new LockStatusPacket(linka.state, linka.transitionReason, linka.batteryPercent, 0));
        }
    }

    // Runs a command on the connected lock, after the commands before it.
    private void onLock(final Runnable command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (linka.isConnected) {
                    command.run();
                }
            }
        });
    }

    private void move(final LockStatusPacket.LockState moving, final LockStatusPacket.LockState done) {
        onLock(new Runnable() {
            @Override
            public void run() {
                if (linka.faultyMoves > 0) {
                    linka.faultyMoves--;
                    linka.setState(moving, linka.faultReason);
                    reportStatus();
                    return;
                }
                if (linka.state != done) {
                    linka.setState(moving, TransitionReasons.COMMAND);
                    reportStatus();
                }
                linka.setState(done, TransitionReasons.COMMAND);
                reportStatus();
            }
        });
    }

    public void doUnlock() {
        move(LockStatusPacket.LockState.Unlocking, LockStatusPacket.LockState.Unlocked);
    }

    public void doLock() {
        move(LockStatusPacket.LockState.Locking, LockStatusPacket.LockState.Locked);
    }

    public void doSiren(int seconds) {
        LogHelper.i(TAG, "siren for " + seconds + " s");
    }

    public void doSleep() {
        LogHelper.i(TAG, "sleep");
    }

    public void doQuickCommandScanning() {
        LogHelper.d(TAG, "quick command scanning");
    }

    public void doQuickCommandLock(int counter) {
        LogHelper.d(TAG, "quick command lock " + counter);
    }

    public void doQuickCommandUnlock(int counter) {
        LogHelper.d(TAG, "quick command unlock " + counter);
    }

    // Settings, kept in the lock by name and read back under the index LockConnectionService reads:
    private void write(final String name, final long value) {
        onLock(new Runnable() {
            @Override
            public void run() {
                linka.settings.put(name, value);
            }
        });
    }

    private void read(final String name, final int index) {
        onLock(new Runnable() {
            @Override
            public void run() {
                Long value = linka.settings.get(name);
                if (communicationManager != null) {
                    communicationManager.onFetchLockSettingsPacket(LockController.this,
                            new LockSettingPacket(index, value != null ? value : 0));
                }
            }
        });
    }

    public void doReadActuations() {
    }

    public void doReadPAC() { read("pac", 1); }
    public void doReadAudioSetting() { read("audio", 12); }
    public void doReadLockSleep() { read("lockSleep", 17); }
    public void doReadUnlockedDisconnectedSleep() { read("unlockedSleep", 50); }
    public void doReadGpsOffBattery() { read("gpsOffBattery", 83); }
    public void doReadKeyfob() { read("keyfob", 97); }

    public void doWritePAC(int value) { write("pac", value); }
    public void doWriteAudioSetting(int value) { write("audio", value); }
    public void doWriteLockSleep(int value) { write("lockSleep", value); }
    public void doWriteUnlockedDisconnectedSleep(int value) { write("unlockedSleep", value); }
    public void doWriteGpsOffBattery(int value) { write("gpsOffBattery", value); }
    public void doWriteUnlockedMovement(int value) { write("unlockedMovement", value); }
    public void doWriteNetworkCode(int value) { write("networkCode", value); }
    public void doWriteUnlockDuration(int value) { write("unlockDuration", value); }
    public void doWriteLoopControl(int value) { write("loopControl", value); }
    public void doWriteStatePing(int value) { write("statePing", value); }
    public void doWriteLockedPing(int value) { write("lockedPing", value); }
    public void doWriteUnlockedPing(int value) { write("unlockedPing", value); }
    public void doWriteGpsMode(int value) { write("gpsMode", value); }
    public void doWriteGnssFilter(int value) { write("gnssFilter", value); }
    public void doWriteTheftDuration(int value) { write("theftDuration", value); }
    public void doWriteTheftInterval(int value) { write("theftInterval", value); }
    public void doWritePeriodAInterval(int value) { write("periodAInterval", value); }
    public void doWritePeriodBInterval(int value) { write("periodBInterval", value); }
    public void doWritePeriodAStart(int value) { write("periodAStart", value); }
    public void doWritePeriodBStart(int value) { write("periodBStart", value); }
    public void doWriteAssistNow(int value) { write("assistNow", value); }
    public void doWriteSleepBattery(int value) { write("sleepBattery", value); }
    public void doWriteDisconnectedLock(int value) { write("disconnectedLock", value); }
    public void doSetUnlockedBumpThreshold(int value) { write("unlockedBumpThreshold", value); }
    public void doWriteFullGps(int value) { write("fullGps", value); }
    public void doWriteModemType(int value) { write("modemType", value); }
    public void doWriteGnssMode(int value) { write("gnssMode", value); }
    public void doWriteLockBattery(int value) { write("lockBattery", value); }
    public void doWriteUnlockBattery(int value) { write("unlockBattery", value); }
    public void doWriteIpAddr(int value) { write("ipAddr", value); }
    public void doWriteVolume(int value) { write("volume", value); }
    public void doWriteLeoSpeed(int value) { write("leoSpeed", value); }
    public void doWriteRemoteCommands(int value) { write("remoteCommands", value); }
    public void doWriteAutolock(int value) { write("autolock", value); }

    // Keyfob: its 6-byte MAC address kept as a number.
    public void findKeyfobInDb(final String keyfobMacAddress, final LockConnectionService.KeyfobDelegate delegate) {
        onLock(new Runnable() {
            @Override
            public void run() {
                linka.settings.put("keyfob", Long.parseLong(keyfobMacAddress.replace(":", ""), 16));
                if (delegate != null) {
                    delegate.onSuccess();
                }
            }
        });
    }

    public void revokeKeyfob() {
        onLock(new Runnable() {
            @Override
            public void run() {
                linka.settings.remove("keyfob");
            }
        });
    }

    public static String keyfobMacFromInt(long value) {
        if (value == 0) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            mac.append(String.format("%02X", (value >> shift) & 0xFF)).append(shift > 0 ? ":" : "");
        }
        return mac.toString();
    }
}
