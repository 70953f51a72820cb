/*
 * Runs one lock, unlock or query session against a single BLE lock and reports progress through
 * SuccessCallbacks and ErrorCallbacks. doLock, doUnlock or query set the command flags and call
 * startConnect, which checks location, foreground state, permissions and Bluetooth, then pairs
 * through LinkaMerchantAPIServiceImpl by MAC address or by lock number. The pairing success
 * callback stores the LockController, loads settings with applySettings and starts a scan, and the
 * first advertisement from the target MAC triggers connectLock, initLockController and a quick
 * command carrying the advertisement counter. Status packets from the controller then drive
 * completion, jam retries and timeout errors, and onDisconnect tears the controller down. The
 * flags active, command, commandPending, queryPending, connectionSettled and canUnlock are shared
 * across these steps, and Handler timeouts bound the pairing, scanning and connecting stages.
 */
package com.pritazo.linkaapikit.module.model;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import codes.StateFlags;
import codes.TransitionReasons;

import com.pritazo.linkaapikit.module.Lock.BLE.BluetoothLEDevice;
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockContextPacket;
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockInfoPacket;
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockSettingPacket;
import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.LockStatusPacket;
import com.pritazo.linkaapikit.module.api.LinkaAPIServiceConfig;
import com.pritazo.linkaapikit.module.api.LinkaMerchantAPIServiceImpl;
import com.pritazo.linkaapikit.module.api.LinkaMerchantAPIServiceResponse;
import com.pritazo.linkaapikit.module.api.LinkaMerchantlockAPIServiceResponse;
import com.pritazo.linkaapikit.module.api.ResponseCallback;
import com.pritazo.linkaapikit.module.api.SettingConfiguration;
import com.pritazo.linkaapikit.module.helpers.BLEHelpers;
import com.pritazo.linkaapikit.module.helpers.LogHelper;
import com.pritazo.linkaapikit.module.widget.LockController;
import com.pritazo.linkaapikit.module.widget.LocksController;

import retrofit2.Response;

/**
 * One instance serves one session at a time: the active flag makes startConnect refuse a second
 * start until onDisconnect, a pairing failure, a pairing timeout or a scan timeout clears it. All
 * Handler fields use the no-argument Handler constructor, so the object must be created on a
 * thread with a Looper, and every timeout runnable runs on that thread.
 */
public class LockConnectionService {

    //Callbacks from this class:
    public interface SuccessCallbacks {
        //Callbacks:
        void onPairingSuccess();
        /**
         * Fires once per scan, when the first advertisement from the target MAC arrives and before
         * connecting. A normal unlock reports onPairingSuccess, onScanFound, onConnected,
         * onUnlockStarted and then onUnlock, in that order.
         */
        void onScanFound();
        void onConnected();
        /**
         * Sent on every status packet whose battery voltage is not zero, so it can fire many times
         * during one connection.
         */
        void onBatteryPercent(int battery);
        void onUnlockStarted();
        void onLockStarted();
        void onLock();
        void onUnlock();
        /**
         * Query results come either from an advertisement seen during the scan or from a status
         * packet after connecting. When DisableAutomaticDisconnect is true, they also follow
         * onLock and onUnlock in place of the automatic disconnect.
         */
        void onQueryLocked();
        void onQueryUnlocked();
    }

    /**
     * Some of these end the session: they clear active or call onDisconnect. errorLockingTimeout,
     * errorUnlockingTimeout and errorLockStall leave the connection in place, so tryAgainLock or
     * tryAgainUnlock can resend the command.
     */
    public interface ErrorCallbacks {
        //Errors:
        void errorInternetOff();
        void onInvalidMac();
        void pairTimeout();
        void onScanTimeout();
        void errorEmptymacAddress();
        void errorBluetoothOff();
        void errorLocationOff();
        void errorGpsOff();
        void errorInvalidAccessToken();
        /**
         * Receives the message chosen from the pairing status code in tryPairByMac or
         * pairByLockNumber. An unmapped code arrives as "Error " followed by the code.
         */
        void errorMacAddress(String error);
        void errorConnectionTimeout();
        void errorUnexpectedDisconnect();
        void errorLockingTimeout();
        void errorUnlockingTimeout();
        void errorLockJam();
        void errorLockStall();
        void errorLockBlock();
        void errorAppNotInForeground();
        void errorOther(int error);
    }

    /**
     * Codes passed to errorOther. 1 is sent when a scan times out without seeing any advertiser at
     * all, and 2 when an Android S+ device lacks the BLE permissions. 11 follows a successful
     * server key clear after a factory-reset CRC flag, and 12 follows a failed key fix.
     */
    public static class ERROR_OTHER {
        public static final int SCAN_START_ERROR = 1;
        public static final int BLUETOOTH_PERMISSION_REQUIRED = 2;
        public static final int ERROR_LOCK_FACTORY_RESET = 11;
        public static final int ERROR_LOCK_KEY_ISSUE = 12;
    }


    /**
     * All methods have empty defaults, so a caller overrides only what it needs. The status method
     * is called after the service has handled each status packet, and the others are called from
     * onFetchLockSettingsPacket by setting index.
     */
    public interface LockStatusCallback {
        public default void onLockStatusPacket(LockStatusPacket statusPacket ){}

        public default void onReadSettingUnlockedSleep(int sleep_time_seconds){}
        public default void onReadSettingLockedSleep(int sleep_time_seconds){}

        public default void onReadSettingPac(int pac){}
        public default void onReadSettingAudio(int audio){}
        /**
         * Receives true only when setting index 83 reads exactly 100, the value
         * setWrite_airplane_mode writes to turn the mode on.
         */
        public default void onReadAirplaneMode(boolean enabled){}
        public default void onReadSettingKeyfob(String keyfob_address){}
    }

    /**
     * Optional; every call site checks it for null, so leaving it unset only suppresses these
     * reports.
     */
    LockStatusCallback lockStatusCallback;

    // In milliseconds.
    static long scanTimeoutMillis = 15 * 1000;

    SuccessCallbacks successCallbacks;
    ErrorCallbacks errorCallbacks;

    /**
     * Log tag only; it has no effect on behaviour.
     */
    String tag = "LockConnectionService";

    /**
     * Values waiting to be written to the lock, where -1 means nothing is pending.
     * initLockController writes each set value after connecting and resets it to -1. applySettings
     * fills a field from the configuration only while it is still -1, so a value set by the caller
     * wins over the server configuration.
     */
    public int write_setting_unlocked_sleep = -1;
    public int write_setting_locked_sleep = -1;
    public int write_setting_audio = -1;
    public int write_setting_pac = -1;
    /**
     * Recomputed by each applySettings call; it only decides LockController.PostLockDelaySeconds
     * and is not read anywhere else.
     */
    private boolean extendedPostLock = false;

    /**
     * Compared by value against the configured loop control and motor speed in applySettings. Any
     * match turns on the longer post-lock delay.
     */
    private int loopModeA = 8, loopModeB = 7,
            speedModeA = 101, speedModeB = 99;

    // Setting values waiting to be written to the lock once it is initialised (-1 = nothing pending):
    int pendingTheftDuration = -1;
    int pendingTheftInterval = -1;
    int pendingUnlockedPing = -1;
    int pendingLockedPing = -1;
    int pendingStatePing = -1;
    int pendingGnssFilter = -1;
    int pendingGnssMode = -1;
    int pendingLoopControl = -1;
    int pendingLeoSpeed = -1;
    int pendingDisconnectedLock = -1;
    int pendingUnlockedBumpThreshold = -1;
    int pendingFullGps = -1;
    int pendingUnlockBattery = -1;
    int pendingIpAddr = -1;
    int pendingLockBattery = -1;
    int pendingModemType = -1;
    int pendingVolume = -1;
    int pendingGpsOffBattery = -1;
    int pendingPeriodAInterval = -1;
    int pendingUnlockedMovement = -1;
    int pendingSleepBattery = -1;
    int pendingPeriodBInterval = -1;
    int pendingPeriodAStart = -1;
    int pendingPeriodBStart = -1;
    int pendingAssistNow = -1;
    int pendingNetworkCode = -1;
    int pendingUnlockedDuration = -1;
    int pendingRemoteCommands = -1;
    int pendingAutolock = -1;

    public class AUDIO {
        public static final int OFF = 0;
        public static final int SIREN_ONLY = 1;
        public static final int TONES_ONLY = 2;
        public static final int ON = 3;
    }

    /**
     * Copies the controller's SettingConfiguration into the pending fields, which
     * initLockController later flushes to the lock. It runs from the pairing success callbacks
     * after lockController is assigned and before startScanning, so the values are ready when the
     * connection starts. With no configuration it returns and leaves every pending value as it
     * was.
     */
    void applySettings() {
        SettingConfiguration settingConfiguration = lockController.settingConfiguration;

        if(settingConfiguration == null){
            return;
        }

        // Get values from the setting configuration
        pendingTheftDuration = settingConfiguration.theftDuration;
        pendingTheftInterval = settingConfiguration.theftInterval;
        pendingUnlockedPing = settingConfiguration.unlockedInterval;
        pendingLockedPing = settingConfiguration.lockedInterval;
        pendingStatePing = settingConfiguration.statePing;

        pendingGnssFilter = settingConfiguration.gnssFilter;
        pendingGnssMode = settingConfiguration.gnssMode;
        pendingLoopControl = settingConfiguration.loopControl;
        pendingLeoSpeed =  settingConfiguration.motorSpeed;
        // A -1 from the configuration becomes 0, so the bump threshold always ends up pending. For
        // example, a lockWithMovement of -1 leads to doSetUnlockedBumpThreshold(0) on connect.
        int bump_move = settingConfiguration.lockWithMovement;
        if(bump_move == -1){
            bump_move = 0;
        }

        pendingUnlockedBumpThreshold = bump_move;
        pendingDisconnectedLock = settingConfiguration.disconnectedLock;
        pendingUnlockBattery = settingConfiguration.unlockBattery;
        pendingFullGps = settingConfiguration.fullGps;
        pendingLockBattery = settingConfiguration.lockBattery;
        pendingVolume = settingConfiguration.volume;
        pendingGnssMode = settingConfiguration.gnssMode;
        pendingModemType = settingConfiguration.modemType;
        pendingGpsOffBattery = settingConfiguration.gpsOffBatteryPercent;
        pendingUnlockedMovement = settingConfiguration.unlockedMovement;
        pendingSleepBattery = settingConfiguration.sleepBattery;
        pendingPeriodAInterval = settingConfiguration.periodAInterval;
        pendingPeriodBInterval = settingConfiguration.periodBInterval;
        pendingPeriodAStart = settingConfiguration.periodAStart;
        pendingPeriodBStart = settingConfiguration.periodBStart;
        pendingAssistNow = settingConfiguration.assistNow;
        pendingNetworkCode = settingConfiguration.networkCode;
        pendingUnlockedDuration = settingConfiguration.unlockedDuration;

        // Adding an extra 4 seconds when in certain slow modes
        extendedPostLock = false;

        // Example: loopControl 8 or 7, or motorSpeed 101 or 99, selects the extended delay;
        // loopControl 3 with motorSpeed 100 does not.
        if ( (pendingLoopControl == loopModeA)  || (pendingLoopControl == loopModeB) ||
                (pendingLeoSpeed == speedModeA) || (pendingLeoSpeed == speedModeB)) {
            extendedPostLock = true;
        }

        if(extendedPostLock ) {
            // PostLockDelaySeconds is a static on LockController and is passed directly to
            // postDelayed after onLock and onUnlock. 4000 therefore waits four seconds before the
            // automatic disconnect, and 0 disconnects on the next Looper pass.
            LockController.PostLockDelaySeconds = 4000;
        }else {
            LockController.PostLockDelaySeconds = 0;
        }

        // Settings with default values
        if(write_setting_audio == -1) {
            // The audio and sleep values are filled only when the caller has not already set them
            // through the setters.
            write_setting_audio = settingConfiguration.audio;
        }

        if(write_setting_locked_sleep == -1){
            write_setting_locked_sleep = settingConfiguration.lockedSleep;
        }

        if(write_setting_unlocked_sleep == -1){
            write_setting_unlocked_sleep = settingConfiguration.unlockedSleep;
        }
    }

    /**
     * Created lazily by getScanCallback and then reused, because BluetoothLeScanner.stopScan must
     * receive the same callback instance that startScan registered.
     */
    ScanCallback scanCallback;
    private LockController lockController;

    // Keep track of what state things are in:
    private boolean linkaConnected, lockedState;
    /**
     * Updated from onReadRSSI; it is not read by the service itself.
     */
    private int rssi;
    /**
     * Kept between status packets: the next packet compares against it to detect timeouts, and
     * isTether and isCharging read its state flags. It stays null until the first packet arrives.
     */
    private LockStatusPacket lastStatusPacket;
    private LockInfoPacket lastInfoPacket;
    private LockContextPacket lastContextPacket;

    /**
     * Set by any advertisement, not only the target. stopScan(false) uses it to choose between
     * SCAN_START_ERROR, when nothing was heard, and onScanTimeout, when other devices were heard.
     */
    public boolean scanFoundAnyDevice = false;

    /**
     * True from a successful startConnect until onDisconnect, a pairing failure or timeout, a scan
     * timeout, doFwUpgrade or beginDebugLockLog. The setting setters and readers touch the lock
     * only while it is set.
     */
    private boolean active; // true if already doing something
    private boolean inForeground = false;
    /**
     * A stall is reported only while this is true; startLock, doLock, the try-again methods and
     * the reset paths all set it.
     */
    boolean lockRequested = false;
    /**
     * Counts jam retries for both lock and unlock jams. It is reset by onDisconnect, tryAgainLock,
     * doFwUpgrade, beginDebugLockLog and by the unlock-jam error path.
     */
    int jamRetryCount = 0;
    Context context;

    /**
     * Either "lock", "unlock" or empty. It selects the quick command and decides which
     * status-packet branch completes the operation; a query keeps it empty.
     */
    String command = "";
    /**
     * commandPending marks an outstanding lock or unlock and queryPending an outstanding query.
     * The public entry points set exactly one of them, and a lock-side double press can set
     * commandPending on its own.
     */
    boolean commandPending = false;
    boolean queryPending = false;
    /**
     * False at the start of each scan and true after the first matching advertisement. This makes
     * connectLock, sendRemoteUnlock and the quick command run once per scan.
     */
    boolean deviceHandled = false;
    /**
     * Set in onSettled. A lock is only started from a status packet after the connection has
     * settled, and startLock clears it again so the lock is started once.
     */
    boolean connectionSettled = false;
    boolean startNotified = false;
    /**
     * Opened by onSettled and closed by startUnlock, so a stream of status packets starts at most
     * one unlock per settle.
     */
    boolean canUnlock = false;  // Event based flag that will enforce how quikly we unlock/lock
    /**
     * Lets one onUnlockStarted or onLockStarted be reported from an advertisement per scan.
     * startScanning sets it and the first such report clears it.
     */
    boolean awaitingScanStart = false;
    private Handler scanHandler = new Handler();
    private Handler connectHandler = new Handler();

    /**
     * Posted by startScanning for scanTimeoutMillis (15 s) and cancelled by the first matching
     * advertisement or by onDisconnect. When it fires, stopScan(false) reports the scan error and
     * clears active, and onDisconnect then releases the controller.
     */
    private Runnable scanTimeoutRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            stopScan(false);
            onDisconnect();
        }
    };

    /**
     * Posted after the quick command, and again by the try-again methods, for scanTimeoutMillis.
     * It only stops the scan with ok set, so no error is reported. onConnect and command
     * completion cancel it.
     */
    private Runnable connectTimeoutRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            stopScan(true);
        }
    };

    /**
     * Stored upper-case and compared with String.equals against BluetoothDevice.getAddress, which
     * returns upper-case colon-separated text, so a lower-case input still matches.
     */
    String linkaMacAddress = "";
    /**
     * When non-empty, startConnect pairs by this number and empties linkaMacAddress. The pairing
     * success callback then fills the MAC from the server's record.
     */
    String lockNumber = "";
    /**
     * Copied into the LockController before each command and on settle. When true, a completed
     * lock or unlock reports onQueryLocked or onQueryUnlocked and keeps the link up instead of
     * disconnecting.
     */
    public boolean DisableAutomaticDisconnect = false;
    public boolean AllowLockingInBackground = false;
    String errorMessage;

    // Bluetooth Adapter:
    private BluetoothAdapter bluetoothAdapter;

    // Handles timeout when operation starts but no connection and no scan results:
    private Handler timeoutHandler = new Handler();

    /**
     * Posted for 20 s by connectLock. It is cancelled as soon as any status packet arrives, on a
     * lost connection during a session, and by onDisconnect. If no packet comes in time, it ends
     * the session and reports errorConnectionTimeout.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The error is saved before onDisconnect because onDisconnect sets lockController to
            // null.
            if(lockController!=null) {
                LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka(), LinkaMerchantActivity.ErrorType.connectionTimeout);
            }
            onDisconnect();
            errorCallbacks.errorConnectionTimeout();
            // The connect timeout has its own Handler, which onDisconnect does not clear, so it is
            // removed here.
            connectHandler.removeCallbacks(connectTimeoutRunnable);
        }
    };

    /**
     * Obtained when the object is constructed, so LinkaAPIServiceConfig must already hold the
     * application context by then; isGpsEnabled reads it on every startConnect.
     */
    LocationManager locationManager = (LocationManager) LinkaAPIServiceConfig.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

    /**
     * Only stores the context and callbacks; nothing touches Bluetooth or the network until
     * doLock, doUnlock or query.
     */
    public LockConnectionService(Context ctx, SuccessCallbacks successCallbacks, ErrorCallbacks errorCallbacks) {
        this.context = ctx;
        this.successCallbacks = successCallbacks;
        this.errorCallbacks = errorCallbacks;
    }

    // Device scan callback for Lollipop+ devices:
    private ScanCallback getScanCallback() {

        // Below Lollipop this returns null and leScanCallback is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            LogHelper.d(tag, "Init Scan Callback");

            if (scanCallback == null) {
                scanCallback = new ScanCallback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {

                        super.onScanResult(callbackType, result);

                        // Recorded for every advertiser, before the MAC filter, so stopScan can
                        // tell "heard nothing" from "heard others but not this lock".
                        scanFoundAnyDevice = true;

                        LogHelper.d(tag, result.getDevice().getAddress());

                        // The scan is started without filters, so this exact-string comparison is
                        // the only thing that selects the target lock.
                        if (result.getDevice().getAddress().equals(linkaMacAddress)) {

                            // Store the signal strength along with the scan result
                            onDeviceFound(result.getDevice(), result.getRssi(),
                                    result.getScanRecord().getBytes());
                        }
                    }
                };
            }
        }
        return scanCallback;
    }

    // Bluetooth device scan callback for KitKat support:
    BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            // Same bookkeeping and MAC filter as the Lollipop callback, for the pre-Lollipop
            // startLeScan path.
            scanFoundAnyDevice = true;

            LogHelper.e("===SCAN === Got Lock", device.getAddress());

            if (linkaMacAddress.equals(device.getAddress())) {
                onDeviceFound(device, rssi, scanRecord);
            }
        }
    };

    // Stop the bluetooth scan:
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void stopScan(boolean ok) {

        // Stops whichever scan API startScanning used. With ok false it also saves a scanTimeout
        // error, reports it and clears active; with ok true it only stops the scan, which
        // onConnect, onDisconnect and the connect timeout rely on.
        LogHelper.e("scanLeDevice", "onStopBluetoothScan");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (bluetoothAdapter != null && leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        } else {
            // bluetoothAdapter is assigned by isBluetoothReady in startConnect before any scan
            // starts, and this branch reads it directly.
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null && scanCallback != null) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
        }

        if(!ok) {

            if(lockController!=null) {
                LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka(), LinkaMerchantActivity.ErrorType.scanTimeout);
            }

            // Example: if only other locks advertised during the 15 s, the caller gets
            // onScanTimeout; if nothing advertised, it gets errorOther(1).
            if(!scanFoundAnyDevice) {
                //if didn't find any device on this scan in general (no lock with any MAC address)
                errorCallbacks.errorOther(ERROR_OTHER.SCAN_START_ERROR);   // other error that we couldnt start scan maybe check permissions
            }else {
                //there was a device/lock but was not our lock with this particular MAC address
                errorCallbacks.onScanTimeout();
            }

            // The controller is kept here; scanTimeoutRunnable calls onDisconnect right after this
            // to release it.
            active = false;
        }
    }

    // Lock controller connection:
    private void initLockController(){

        LogHelper.e("initialiseLockControler","start");
        // Reads the global current controller, which the pairing success callback set to the same
        // object just before. It then registers the refresh, connection and communication
        // listeners, queues reads, and flushes every pending setting. connectLock calls it right
        // after doConnectDevice.
        lockController = LocksController.currentLockController;

        lockController.setOnRefreshListener(new LockController.OnRefreshListener() {
            @Override
            public void onRefresh(LockController lockController) {
                LogHelper.e("onRefresh" , "onRefresh");
            }

            @Override
            public void onRefreshSettings(LockController lockController) {
                LogHelper.e("onRefreshSettings" , "onRefreshSettings");
            }
        });

        lockController.setConnectionManager(new LockController.LinkaBLEConnectionManager() {
            @Override
            public void onConnect(LockController lockController) {
                // The connection is up, so the scan is stopped and the connect timeout is
                // cancelled; advertisements are no longer needed.
                linkaConnected = lockController.getLinka().isConnected;
                LogHelper.e("onConnect" , "onConnect");
                connectHandler.removeCallbacks(connectTimeoutRunnable);
                stopScan(true);
            }

            @Override
            public void onLostConnection(LockController lockController) {
                // Failed to connect starting up.  Give up:
                LogHelper.e("onLostConnection" , "onLostConnection");

                // Only a drop during an active session is reported. A disconnect caused by
                // onDisconnect itself arrives with active already false and is ignored.
                if(active) {
                    LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka() , LinkaMerchantActivity.ErrorType.unexpectedDisconnect);
                    errorCallbacks.errorUnexpectedDisconnect();
                    onDisconnect();
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
            }

            @Override
            public void onReadRSSI(LockController lockController, int RSSI) {
                rssi = RSSI;
                lockedState = lockController.getLinka().isLocked;
                LogHelper.e("onReadRSSI" , "onReadRSSI");
            }

            @Override
            public void onSettled(LockController lockController) {

                LogHelper.e("onSettled" , "onSettled");
                successCallbacks.onConnected();
                // Copied again because the public flag may have changed since the command was
                // sent.
                LockConnectionService.this.lockController.DisableAutomaticDisconnect = DisableAutomaticDisconnect;
                connectionSettled = true;
                // Opening canUnlock here means the next status packet with command "unlock" calls
                // startUnlock.
                canUnlock = true;
            }
        });


        // Every status packet passes through this handler in order: jam handling, starting the
        // pending command, then the first matching completion, timeout, stall or double-press
        // case, then the key checks and the caller's callback.
        lockController.setCommunicationManager(new LockController.LinkaBLECommunicationManager() {
            @Override
            public void onFetchLockStatusPacket(LockController lockController, LockStatusPacket packet) {

                // Previous status packet, or this one if none was received yet
                LockStatusPacket previousStatusPacket = lastStatusPacket != null ? lastStatusPacket : packet;

                LogHelper.e("FetchLockStatusPacket" , "FetchLockStatusPacket");

                // The previous packet was captured above before this overwrite; the timeout checks
                // below compare the two.
                lastStatusPacket = packet;

                // Stop the timeout handler as the command is coming through
                timeoutHandler.removeCallbacks(timeoutRunnable);

                LogHelper.e("fetchlockstate",lastStatusPacket.GetLockState()+"");

                // Quickly connect and send client a message (if command succeeded) after lock event
                String status = packet.GetLockState().toString();

                LogHelper.e(command, status + connectionSettled);

                LogHelper.e("Canlunlock", String.valueOf(canUnlock) + " query "+queryPending + " command "+commandPending);
                LogHelper.e("Orvin", TransitionReasons.describe(packet.mTransitionReason));

                // Packets with zero battery voltage do not produce a battery report.
                if(lastStatusPacket.GetBatteryVoltage() != 0) {
                    successCallbacks.onBatteryPercent(lastStatusPacket.GetBatteryPercent());
                }

                // Transition reason 11 is handled as a jam while locking. The first five jams each
                // resend doLock and increase the count. Once the count reaches 5, the next jam
                // disconnects and reports errorLockJam. Example: counts 0 through 4 retry; at
                // count 5 the error fires.
                if ( packet.mTransitionReason == 11) {

                    if(jamRetryCount>=5)
                    {
                        onDisconnect();
                        LogHelper.e("jam", "jam");
                        LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka(),LinkaMerchantActivity.ErrorType.lockJam);
                        errorCallbacks.errorLockJam();
                    }else {
                        LinkaMerchantActivity.saveLinkaMerchantActivity(lockController.getLinka() , LinkaMerchantActivity.ActivityType.isLockJam);
                        LockConnectionService.this.lockController.doLock();
                        jamRetryCount++;
                    }
                }
               else if ( lastStatusPacket.mTransitionReason == 10 ) {

                    // Transition reason 10 is handled the same way for unlocking, resending
                    // doUnlock. After five retries it reopens canUnlock, reports errorLockJam,
                    // disconnects and resets the count to 0.
                    if(jamRetryCount>=5)
                    {
                    canUnlock = true;
                    LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka(),LinkaMerchantActivity.ErrorType.unlockJam);
                    errorCallbacks.errorLockJam();
                        onDisconnect();

                        jamRetryCount=0;
                    }else {
                        LinkaMerchantActivity.saveLinkaMerchantActivity(lockController.getLinka() , LinkaMerchantActivity.ActivityType.isLockJam);
                        LockConnectionService.this.lockController.doUnlock();
                     jamRetryCount++;
                    }
                }

                LogHelper.e("status",status);

                // Event based unlocking:
                if (command.equals("unlock") && canUnlock) {
                    // Event-based start: any status packet that arrives while command is "unlock"
                    // and canUnlock is open starts the unlock. startUnlock closes canUnlock, so it
                    // fires once per settle.
                    LogHelper.e("unlock", "canunlock");
                    startUnlock();
                    successCallbacks.onUnlockStarted();


                } else if (command.equals("lock") && connectionSettled && !status.equals("Unlocking")) {
                    // Unlocking needs to target the deviceHandle that was selected during scan
                    // whereas lock can target any lock deviceHandle:
                    LogHelper.e("lock", "canLock");
                    // A lock starts only after the connection settled and while the lock is not
                    // mid-unlock. startLock clears connectionSettled, so later packets do not
                    // resend it.
                    startLock();
                    successCallbacks.onLockStarted();
                }

                // The query is answered from the connected status and also recorded on the Linka
                // object with the same activity codes, 4 and 3, that the advertisement path uses
                // for unlocked and locked.
                if(status.equals("Unlocked") && queryPending)
                {
                    LogHelper.e("unlocked", "onQueryUnlocked");
                    successCallbacks.onQueryUnlocked();
                    queryPending = false;

                    if(LockConnectionService.this.lockController!=null) {
                        if (LockConnectionService.this.lockController.getLinka() != null) {
                            LockConnectionService.this.lockController.getLinka().recordLockActivity((byte) 4);
                        }
                    }
                }
                else if(status.equals("Locked") && queryPending)
                {
                    LogHelper.e("locked", "onQueryLocked");
                    successCallbacks.onQueryLocked();
                    queryPending = false;

                    if(LockConnectionService.this.lockController!=null) {
                        if (LockConnectionService.this.lockController.getLinka() != null) {
                            LockConnectionService.this.lockController.getLinka().recordLockActivity((byte) 3);
                        }
                    }
                }

                else if(status.equals("Unlocked") && lastStatusPacket.mTransitionReason == 3 && commandPending && command.equals("unlock")) {
                    // An unlock completes only when the status is Unlocked with transition reason
                    // 3 while an unlock command is pending. Both timeouts are cancelled and the
                    // command is cleared before onUnlock, so later packets cannot complete it a
                    // second time.
                    LogHelper.e("acmelock_unlocked", "success");
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    connectHandler.removeCallbacks(connectTimeoutRunnable);
                    command = "";
                    successCallbacks.onUnlock();
                    commandPending = false;

                    if(!DisableAutomaticDisconnect) {
                        // The disconnect waits PostLockDelaySeconds milliseconds on a Handler for
                        // the current thread, which is 4000 or 0 depending on applySettings.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onDisconnect();
                            }
                        }, LockController.PostLockDelaySeconds);
                    }else {
                        successCallbacks.onQueryUnlocked();
                    }

                }
                else if(status.equals("Locked") && lastStatusPacket.mTransitionReason == 3 && commandPending && command.equals("lock")) {
                    // A lock completes under the same rule as an unlock, with Locked status and a
                    // pending lock command. connectionSettled is also cleared, so no further lock
                    // is started before a new settle.
                    LogHelper.e("acmelock_locked", "success");
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    connectHandler.removeCallbacks(connectTimeoutRunnable);
                    command = "";
                    connectionSettled = false;
                    commandPending = false;
                    successCallbacks.onLock();

                    if(!DisableAutomaticDisconnect) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onDisconnect();
                            }
                        }, LockController.PostLockDelaySeconds);
                    }else {
                        successCallbacks.onQueryLocked();
                    }
                }
                else if(status.equals("Unlocked") && command.equals("unlock") && lastStatusPacket.mTransitionReason == 2 && previousStatusPacket.mTransitionReason != 2) {
                    //tried to unlock but timed out
                    LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka() , LinkaMerchantActivity.ErrorType.unlockingTimeout);
                    // A timeout is reported only on the packet where reason 2 first appears.
                    // Example: previous reason 3 and current reason 2 reports once, and a
                    // following reason-2 packet reports nothing. On the first packet the previous
                    // packet is the same packet, so it cannot report.
                    errorCallbacks.errorUnlockingTimeout();
                }
                else if(command.equals("lock") && lastStatusPacket.mTransitionReason == 2 && previousStatusPacket.mTransitionReason != 2) {
                    //tried to lock but timed out
                    LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka() , LinkaMerchantActivity.ErrorType.lockingTimeout);
                    // The lock-timeout check does not depend on the lock state, only on the
                    // pending "lock" command and the reason 2 edge.
                    errorCallbacks.errorLockingTimeout();
                }

                else if(packet.toString().contains("reason Stall") && lockRequested) {

                    // A stall is read from the packet's text form and counts only while
                    // lockRequested is set. The flags are cleared so nothing is resent, but the
                    // connection stays up for tryAgainLock.
                    LogHelper.e("acmelock_locked", "fail");

                    canUnlock = false;
                    connectionSettled = false;
                    commandPending = false;
                    lockRequested = false;
                    LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka() , LinkaMerchantActivity.ErrorType.lockStall);
                    errorCallbacks.errorLockStall();

                }
                else if (status.equals("Unlocking") && !packet.toString().contains("reason Stall")) {
                    // An Unlocking status with no command or query outstanding is treated as a
                    // press on the lock. It adopts "unlock" as the pending command, so the
                    // following Unlocked packet with reason 3 completes it through the normal
                    // path.
                    if(!commandPending && !queryPending)
                    {
                        //did a double press
                        LogHelper.e(tag, "double press setting unlock ");
                        commandPending = true;
                        command = "unlock";
                    }

                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                else if (status.equals("Locking")) {

                    // Same adoption for a Locking status. Here no stall text is checked, because
                    // the stall branch above already takes precedence.
                    if(!commandPending && !queryPending)
                    {
                        //did a double press
                        LogHelper.e(tag, "double press setting lock ");
                        commandPending = true;
                        command = "lock";
                    }

                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }

                // Checked on every status packet: while the controller's factory-reset flag stays
                // set, each packet sends another server key clear.
                if(LockConnectionService.this.lockController != null && LockConnectionService.this.lockController.isCRCFactoryReset) {
                    LogHelper.e(tag, "isCRCFactoryReset Force key clear server!");
                    clearKeysServer();
                }

                if(lockController.shouldSendCRCMismatchNotifacation) {
                    LogHelper.e(tag, "shouldSendCRCMismatchNotifacation fix keys with crc "+lockController.lockD2crc);
                    // The flag is cleared before the request, so each mismatch sends a single fix
                    // request carrying the CRC as decimal text.
                    lockController.shouldSendCRCMismatchNotifacation = false;
                    //add some kind of "CRC mismatch" enum to error notifier
                    fixKeysServer(Integer.toString(lockController.lockD2crc));
                }

                // The caller sees the raw packet last, after the service has updated its own state
                // and fired its callbacks.
                if (lockStatusCallback != null) {
                    lockStatusCallback.onLockStatusPacket(packet);
                }

            }

            @Override
            public void onFetchLockSettingsPacket(final LockController lockController, final LockSettingPacket packet) {

                LogHelper.e("FetchLockSettingsPacket" , "FetchLockSettingsPacket");

                // Settings packets are dispatched by index: 17 locked sleep, 50 unlocked sleep, 1
                // PAC, 12 audio, 83 GPS-off battery shown as airplane mode, and 97 keyfob. Any
                // other index is ignored.
                if(packet.settingIndex() == 17){
                    LogHelper.e("locked sleep", packet.value() + "");
                    if(lockStatusCallback != null) {
                        lockStatusCallback.onReadSettingLockedSleep(packet.value());
                    }

                    // maybe flag that setting has done?
                }



                if(packet.settingIndex() == 50){
                    LogHelper.e("unlocked sleep", packet.value() + "");
                    if(lockStatusCallback != null) {
                        lockStatusCallback.onReadSettingUnlockedSleep(packet.value());
                    }

                    // maybe flag that setting has done?
                }


                if (packet.settingIndex() == 1) {
                    LogHelper.e("pac", packet.value() + "");

                    if(lockStatusCallback != null) {
                        lockStatusCallback.onReadSettingPac(packet.value());
                    }
                }

                if(packet.settingIndex() == 12){
                    LogHelper.e("audio", packet.value() + "");

                    if(lockStatusCallback != null) {
                        lockStatusCallback.onReadSettingAudio(packet.value());
                    }
                }



                if(packet.settingIndex() == 83) {
                    LogHelper.e("gps off setting", packet.value() + "");
                    // Example: 100 reports airplane mode on, while 10, the value written for off,
                    // and every other value report off.
                    boolean gs_off = packet.value() == 100;

                    if(lockStatusCallback != null) {
                        lockStatusCallback.onReadAirplaneMode(gs_off);
                    }
                }


                if(packet.settingIndex() == 97) {
                    LogHelper.e("keyfob", packet.value() + "");

                    // The keyfob address is read from the packet's long value, not value(), and
                    // converted to text by LockController.keyfobMacFromInt.
                    String keyfob_mac_address = LockController.keyfobMacFromInt( packet.longValue());

                    if(lockStatusCallback != null) {
                        lockStatusCallback.onReadSettingKeyfob(keyfob_mac_address);
                    }
                }

            }

            @Override
            public void onFetchLockContextPacket(LockController lockController, LockContextPacket packet) {
                // Context and info packets are only stored; the service does not read them
                // anywhere.
                lastContextPacket = packet;
                LogHelper.e("onFetchLockContext" , "onFetchLockContextPacket");
            }

            @Override
            public void onFetchLockInfoPacket(LockController lockController, LockInfoPacket packet) {
                lastInfoPacket = packet;
                LogHelper.e("onFetchLockInfo" , "onFetchLockInfo");
            }

            @Override
            public void onFetchLockTamperWarning(LockController lockController, LockStatusPacket lockStatusPacket) {

                LogHelper.e("","");
            }

            @Override
            public void onFetchLockBatteryLowWarning(LockController lockController, LockStatusPacket lockStatusPacket) {
                LogHelper.e("","");
            }

            @Override
            public void onFetchLockBatteryCriticallyLowWarning(LockController lockController, LockStatusPacket lockStatusPacket) {
                LogHelper.e("acmelock","low battery");
            }

            @Override
            public void onFetchLockingBlockedError() {

                // The pending command is cleared either way. If an advertisement already reported
                // that the operation started, the block error is suppressed.
                commandPending = false;

                if(startNotified) {
                    return;
                }

                if(lockController!=null) {
                    LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka(), LinkaMerchantActivity.ErrorType.lockBlocked);
                }
                errorCallbacks.errorLockBlock();
            }
        });

        // Reads are queued before the writes. Each pending value is written once and reset to -1,
        // so a later connection writes it again only if applySettings or a setter supplies it
        // anew.
        lockController.doReadActuations();
        lockController.doReadPAC();

        if(write_setting_locked_sleep != -1){
            lockController.doWriteLockSleep(write_setting_locked_sleep);
            write_setting_locked_sleep = -1;
        }

        if(write_setting_unlocked_sleep != -1){
            lockController.doWriteUnlockedDisconnectedSleep(write_setting_unlocked_sleep);
            write_setting_unlocked_sleep= -1;
        }

        if(write_setting_audio != -1) {
            lockController.doWriteAudioSetting(write_setting_audio);
            write_setting_audio = -1;
        }

        if(write_setting_pac != -1) {
            lockController.doWritePAC(write_setting_pac);
            write_setting_pac = -1;
        }

        if(pendingGpsOffBattery != -1) {
            lockController.doWriteGpsOffBattery(pendingGpsOffBattery);
            pendingGpsOffBattery = -1;
        }

        if(pendingUnlockedMovement != -1) {
            lockController.doWriteUnlockedMovement(pendingUnlockedMovement);
            pendingUnlockedMovement= -1;
        }

        if(pendingNetworkCode != -1) {
            lockController.doWriteNetworkCode(pendingNetworkCode);
            pendingNetworkCode = -1;
        }

        if(pendingUnlockedDuration != -1) {
            lockController.doWriteUnlockDuration(pendingUnlockedDuration);
            pendingUnlockedDuration = -1;
        }

        if(pendingLoopControl != -1) {
            lockController.doWriteLoopControl(pendingLoopControl);
            pendingLoopControl = -1;
        }

        if(pendingStatePing != -1) {
            lockController.doWriteStatePing(pendingStatePing);
            pendingStatePing = -1;
        }

        if(pendingLockedPing != -1) {
            lockController.doWriteLockedPing(pendingLockedPing);
            pendingLockedPing = -1;
        }

        if(pendingUnlockedPing != -1) {
            lockController.doWriteUnlockedPing(pendingUnlockedPing);
            pendingUnlockedPing = -1;
        }

        if(pendingGnssMode != -1) {
            lockController.doWriteGpsMode(pendingGnssMode);
            pendingGnssMode = -1;
        }

        if(pendingGnssFilter != -1) {
            lockController.doWriteGnssFilter(pendingGnssFilter);
            pendingGnssFilter = -1;
        }

        if(pendingTheftDuration != -1) {
            lockController.doWriteTheftDuration(pendingTheftDuration);
            pendingTheftDuration = -1;
        }

        if(pendingTheftInterval != -1) {
            lockController.doWriteTheftInterval(pendingTheftInterval);
            pendingTheftInterval = -1;
        }

        if(pendingPeriodAInterval != -1) {
            lockController.doWritePeriodAInterval(pendingPeriodAInterval);
            pendingPeriodAInterval = -1;
        }

        if(pendingPeriodBInterval != -1) {
            lockController.doWritePeriodBInterval(pendingPeriodBInterval);
            pendingPeriodBInterval = -1;
        }

        if(pendingPeriodAStart != -1) {
            lockController.doWritePeriodAStart(pendingPeriodAStart);
            pendingPeriodAStart = -1;
        }

        if(pendingPeriodBStart != -1) {
            lockController.doWritePeriodBStart(pendingPeriodBStart);
            pendingPeriodBStart = -1;
        }

        if(pendingAssistNow != -1) {
            lockController.doWriteAssistNow(pendingAssistNow);
            pendingAssistNow = -1;
        }

        if(pendingSleepBattery != -1) {
            lockController.doWriteSleepBattery(pendingSleepBattery);
            pendingSleepBattery = -1;
        }

        if(pendingDisconnectedLock != -1) {
            lockController.doWriteDisconnectedLock(pendingDisconnectedLock);
            pendingDisconnectedLock = -1;
        }

        if(pendingUnlockedBumpThreshold != -1) {
            lockController.doSetUnlockedBumpThreshold(pendingUnlockedBumpThreshold);
            pendingUnlockedBumpThreshold = -1;
        }

        if(pendingFullGps != -1) {
            lockController.doWriteFullGps(pendingFullGps);
            pendingFullGps = -1;
        }

        if(pendingModemType != -1) {
            lockController.doWriteModemType(pendingModemType);
            pendingModemType = -1;
        }

        if(pendingGnssMode != -1) {
            lockController.doWriteGnssMode(pendingGnssMode);
            pendingGnssMode = -1;
        }

        if(pendingLockBattery != -1) {
            lockController.doWriteLockBattery(pendingLockBattery);
            pendingLockBattery = -1;
        }

        if(pendingUnlockBattery != -1) {
            lockController.doWriteUnlockBattery(pendingUnlockBattery);
            pendingUnlockBattery = -1;
        }

        if(pendingIpAddr != -1) {
            lockController.doWriteIpAddr(pendingIpAddr);
            pendingIpAddr = -1;
        }

        if(pendingVolume != -1) {
            lockController.doWriteVolume(pendingVolume);
            pendingVolume = -1;
        }

        if(pendingLeoSpeed != -1) {
            lockController.doWriteLeoSpeed(pendingLeoSpeed);
            pendingLeoSpeed = -1;
        }

        if(pendingRemoteCommands != -1) {
            lockController.doWriteRemoteCommands(pendingRemoteCommands);
            pendingRemoteCommands = -1;
        }

        if(pendingAutolock != -1) {
            lockController.doWriteAutolock(pendingAutolock);
            pendingAutolock = -1;
        }


    }

    // Connect with lock:
    private void connectLock() {

        // Called once per scan from onDeviceFound. It returns without doing anything if pairing
        // has not provided a controller.
        LogHelper.e("onConnect" , "onConnect1");

        if (lockController == null) {
            return;
        }

        LogHelper.e("onConnect" , "onConnect");

        // The 20 s connection timeout starts before the connect request, so a lock that never
        // answers still ends the session.
        timeoutHandler.postDelayed(timeoutRunnable, 20000);

        lockController.doConnectDevice();
        lockController.DisableAutomaticDisconnect = DisableAutomaticDisconnect;

        // The listeners are registered after doConnectDevice has been issued. initLockController
        // also sets up the pending setting writes for this connection.
        initLockController();
    }

    private void sendRemoteUnlock() {

        LogHelper.e("remote_sdk_command" , "onConnect1");


        if (lockController == null) {
            return;
        }

        LogHelper.e("remote_sdk_command" , "onConnect");

        // Only an "unlock" command requests the server-side remote unlock, which runs alongside
        // the BLE path. The response is only checked, and errors are ignored.
        if (!command.equals("lock") && command.equals("unlock")) {
            LinkaMerchantAPIServiceImpl.sdk_remote_unlock(lockController.getLinka(), new ResponseCallback<LinkaMerchantAPIServiceResponse>() {
                @Override
                public void onResponse(Response<LinkaMerchantAPIServiceResponse> response) {
                    LinkaMerchantAPIServiceImpl.check(response, false, null);

                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }


    // Unlock:
    private void startUnlock() {

        // Issues the BLE unlock and closes canUnlock, so repeated status packets do not resend it.
        // onUnlock waits for the reason-3 completion packet.
        if(lockController == null) {
            return;
        }

        command = "unlock";
        lockController.doUnlock();
        lockController.DisableAutomaticDisconnect = DisableAutomaticDisconnect;
        canUnlock = false;
    }


    // Lock:
    private void startLock() {
        // Marks the lock as requested so a stall can be reported, and clears connectionSettled so
        // the status handler does not start it again.
        if(lockController == null) {
            return;
        }

        command = "lock";
        lockRequested = true;
        connectionSettled = false;
        lockController.doLock();
        lockController.DisableAutomaticDisconnect = DisableAutomaticDisconnect;
    }

    private void setDeployState(boolean deduct_from_pool) {
        if(lockController == null) {
            return;
        }

        // Tells the server the deploy state for this lock's MAC; setWrite_airplane_mode passes
        // true when turning airplane mode on. The result is only checked, and errors are ignored.
        LinkaMerchantAPIServiceImpl.set_deploy_state(lockController.getLinka().lock_mac_address, deduct_from_pool, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {
                LinkaMerchantAPIServiceImpl.check(response, false, null);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    private void clearKeysServer() {

        if(lockController == null) {
            return;
        }

        // When the server confirms the key clear, the caller gets errorOther(11) and the session
        // ends. A failed check or a network error leaves the connection as it was.
        LinkaMerchantAPIServiceImpl.clear_keys_server(lockController.getLinka().lock_mac_address, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {

                if(LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    if(errorCallbacks != null) {
                        errorCallbacks.errorOther(ERROR_OTHER.ERROR_LOCK_FACTORY_RESET);
                    }
                    onDisconnect();
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

    }

    private void fixKeysServer(String crc_str) {

        if(lockController == null) {
            return;
        }

        // Sends the lock's CRC so the server can fix its keys. Every outcome ends the session:
        // success reports errorUnexpectedDisconnect, while a failed check or a network error
        // reports errorOther(12).
        LinkaMerchantAPIServiceImpl.fix_keys_server(lockController.getLinka().lock_mac_address, crc_str, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {

                if(LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    if(errorCallbacks != null) {
                        errorCallbacks.errorUnexpectedDisconnect();
                    }
                    onDisconnect();
                }else{
                    if(errorCallbacks != null) {
                        errorCallbacks.errorOther(ERROR_OTHER.ERROR_LOCK_KEY_ISSUE);
                    }
                    onDisconnect();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if(errorCallbacks != null) {
                    errorCallbacks.errorOther(ERROR_OTHER.ERROR_LOCK_KEY_ISSUE);
                }
                onDisconnect();
            }
        });

    }


    public int getWrite_setting_unlocked_sleep() {
        return write_setting_unlocked_sleep;
    }

    /**
     * Stores the value and, during an active connected session, also writes it at once. The stored
     * value is not reset here, so the next initLockController writes it again before resetting it.
     * The same pattern applies to the other write setters.
     */
    public void setWrite_setting_unlocked_sleep(int write_setting_unlocked_sleep) {
        this.write_setting_unlocked_sleep = write_setting_unlocked_sleep;

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.doWriteUnlockedDisconnectedSleep(write_setting_unlocked_sleep);
            }
        }
    }

    public int getWrite_setting_locked_sleep() {
        return write_setting_locked_sleep;
    }

    public void setWrite_setting_locked_sleep(int write_setting_locked_sleep) {


        this.write_setting_locked_sleep = write_setting_locked_sleep;

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.doWriteLockSleep(write_setting_locked_sleep);
            }
        }
    }

    public int getWrite_setting_audio() { return write_setting_audio;  }

    public void setWrite_setting_audio(int write_setting_audio) {
        this.write_setting_audio = write_setting_audio;

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.doWriteAudioSetting(write_setting_audio);
            }
        }
    }

    public void setWrite_setting_pac(int write_setting_pac) {
        this.write_setting_pac = write_setting_pac;

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
            lockController.doWritePAC(write_setting_pac);
            }
        }
    }

    public void setWrite_airplane_mode(boolean airplane_mode) {
        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                // Example: true writes 100 as the GPS-off battery level and false writes 10.
                // Reading it back through setting 83 reports true only for 100.
                int battery_percent = airplane_mode ? 100 : 10;
                lockController.doWriteGpsOffBattery(battery_percent);

                // The server is told the same state; outside an active connected session neither
                // the lock nor the server is changed.
                setDeployState(airplane_mode);

            }
        }
    }

    public void doRead_airplane_mode() {
        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                // Readers only queue the request. The value arrives later through
                // onFetchLockSettingsPacket and is passed to lockStatusCallback.
                lockController.doReadGpsOffBattery();
            }
        }
    }

    public void doRead_setting_audio() {

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.doReadAudioSetting();
            }
        }
    }

    public void doRead_setting_keyfob() {

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.doReadKeyfob();
            }
        }
    }


    public void doRead_setting_pac() {

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.doReadPAC();
            }
        }
    }

    public void doRead_setting_unlock_sleep() {

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.doReadUnlockedDisconnectedSleep();
            }
        }
    }

    public void doRead_setting_lock_sleep() {

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.doReadLockSleep();
            }
        }
    }

    public void setLinkaMacAddress(String mac_address) {
        // Upper-cased so it matches the form BluetoothDevice.getAddress returns.
        linkaMacAddress = mac_address.toUpperCase();
    }

    public void setLinkaLockNumber(String lock_number) {
        // A lock number must parse as an int in startConnect, so the upper-casing does not change
        // which values are accepted.
        lockNumber = lock_number.toUpperCase();
    }

    public void setLockStatusCallback(LockStatusCallback lockStatusCallback) {
        this.lockStatusCallback = lockStatusCallback;
    }

    boolean isGpsEnabled() {

        // Any one of the GPS, network or passive providers being enabled is enough to pass.
        return  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
    }

    boolean hasLocationPermission() {
        int apiVersion = Build.VERSION.SDK_INT;
        boolean locationPermission = true; // Default true for old Android versions that don't need to grant location permission
        // Fine location is checked only from API 23 up to API 30. From API 31 the BLE permissions
        // below are checked instead, and below API 23 this returns true.
        if(apiVersion < Build.VERSION_CODES.S && apiVersion >= Build.VERSION_CODES.M){
            locationPermission = (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
        return locationPermission;
    }

    boolean hasBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean bluetoothPermission = true;
            // From API 31 all three of scan, advertise and connect must be granted; a single
            // denial returns false.
            bluetoothPermission = bluetoothPermission && (context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
            bluetoothPermission = bluetoothPermission && (context.checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED);
            bluetoothPermission = bluetoothPermission && (context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
            return bluetoothPermission;
        }
        else {
            return true;
        }
    }

    boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the importance of this process. Only IMPORTANCE_FOREGROUND
        // passes, so a visible but non-foreground state counts as background.
        ActivityManager.getMyMemoryState(myProcess);
        if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            LogHelper.i(LockController.class.getSimpleName(), "APP IN FOREGROUND");
            inForeground = true;
        } else {
            inForeground = false;
            LogHelper.i(LockController.class.getSimpleName(), "APP NOT IN FOREGROUND");
        }
        return inForeground;
    }

    // Check for valid mac address
    boolean macValid;
    boolean isValidMac(String macAddr) {
        // Only the length and the colon count are checked. Example: "AA:BB:CC:DD:EE:FF" has 17
        // characters and five colons, so it passes, while "AABBCCDDEEFF" fails on length.
        if (macAddr.length() != 17) {
            macValid = false;
            return macValid;
        }
        int colon = 0;
        // Counting starts at index 1, so a colon in the first position is not counted.
        for (int i = 1; i < macAddr.length(); i++) {
            if (macAddr.charAt(i) == ':') {
                colon++;
            }
        }

        if (colon != 5) {
            macValid = false;
        } else {
            macValid = true;
        }
        return macValid;
    }

    // doLock, doUnlock or query set up the command, then connect to the lock:
    public boolean doLock() {
        LogHelper.e("LockConnectionService", "doLock");
        command = "lock";
        lockRequested = true;
        queryPending = false;
        commandPending = true;
        // The return value is startConnect's result: false means an error callback has already
        // been sent or a session is already active. true means pairing has started, and the
        // outcome arrives through the callbacks.
        return startConnect();
    }

    public boolean doUnlock() {
        LogHelper.e("LockConnectionService", "doUnlock");
        command = "unlock";
        queryPending = false;
        commandPending = true;
        return startConnect();
    }

    public boolean checkIsConnected() {
        // Reflects the Linka object's connection flag and returns false once onDisconnect has
        // released the controller.
        if (lockController == null || lockController.getLinka() == null) {
            return false;
        }
        return lockController.getLinka().isConnected;
    }


    public boolean query() {
        LogHelper.e("LockConnectionService", "query");
        queryPending = true;
        commandPending = false;
        // The empty command makes sendQuickCommand send nothing. The answer then comes from the
        // scan advertisement's activity code or from the first status packet after connecting.
        command = "";
        return startConnect();
    }


    // Start connecting up with lock, command is 'query', 'lock' or 'unlock'

    boolean startConnect() {
        // Checks run in a fixed order and the first failure sends exactly one error callback and
        // returns false: active session, location services, foreground, BLE permissions, location
        // permission, Bluetooth on, then the lock number or MAC.
        if (active) {
            LogHelper.e("LockConnectionService", "already Active");
            return false;
        }

        if (!isGpsEnabled()) {
            errorCallbacks.errorGpsOff();
            LogHelper.e("LockConnectionService", "went through");
            return false;
        }

        if(!isAppInForeground()) {
            errorCallbacks.errorAppNotInForeground();
            LogHelper.e("LockConnectionService", "went through");
            return false;
        }

        if(!hasBluetoothPermissions()) {
            errorCallbacks.errorOther(ERROR_OTHER.BLUETOOTH_PERMISSION_REQUIRED);
            LogHelper.e("LockConnectionService", "went through");
            return false;
        }

        if(!hasLocationPermission()) {
            errorCallbacks.errorLocationOff();
            LogHelper.e("LockConnectionService", "went through");
            return false;
        }

        if (!isBluetoothReady()) {
            errorCallbacks.errorBluetoothOff();
            LogHelper.e("LockConnectionService", "went through");
            return false;
        }

        if (!lockNumber.isEmpty()) {
            try {
                // A non-numeric lock number throws here and is reported through onInvalidMac.
                int lockNumb = Integer.parseInt(lockNumber);

                active = true;
                connectionSettled = false;
                canUnlock = false;
                // The MAC is emptied so that the pairing success callback takes the address from
                // the server's record for this lock number.
                linkaMacAddress = "";
                lastCounter = -1;
                scanFoundAnyDevice = false;

                pairByLockNumber(lockNumb);
                return true;

            } catch (Exception ex) {
                LogHelper.e(tag, "Invalid Lock Number !!");
                errorCallbacks.onInvalidMac();
                LogHelper.e("LockConnectionService", "went through");
                return false;
            }

        } else if (linkaMacAddress.isEmpty()) {
            errorCallbacks.errorEmptymacAddress();
            LogHelper.e("LockConnectionService", "went through");
            return false;
        }

        // Reached only when no lock number is set; the MAC path validates the format before
        // pairing.
        linkaMacAddress = linkaMacAddress.toUpperCase();
        // Check for valid mac address:
        if (!isValidMac(linkaMacAddress)) {
            // Not a good Mac address:
            errorCallbacks.onInvalidMac();
            LogHelper.e("LockConnectionService", "went through");
            return false;
        }

        LogHelper.e("LockConnectionService", "valid, start pairing");
        // The per-session flags are reset only after every check has passed, so a refused start
        // leaves the previous flags untouched.
        active = true;
        connectionSettled = false;
        canUnlock = false;
        scanFoundAnyDevice = false;
        lastCounter = -1;
      tryPairByMac(linkaMacAddress);

        return true;
    }

    // Make sure bluetooth is ready:
    boolean isBluetoothReady() {
        // Initializes Bluetooth adapter.

        bluetoothAdapter = BLEHelpers.checkBLESupportForAdapter(context);
        if (bluetoothAdapter != null) {
            // Also refreshes the bluetoothAdapter field on every call, which stopScan and
            // startScanning then use.
            if (!bluetoothAdapter.isEnabled()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    // Starts scanning for lock devices, filter for targeted mac:
    void startScanning() {

        // Called from the pairing success callback; it does nothing if a pairing failure or
        // timeout has already cleared active.
        if(!active) {
            return;
        }


        LogHelper.e("startScanning", "start_scanning");

        if (!isBluetoothReady()) {
            active = false;
            errorCallbacks.errorBluetoothOff();
            return;
        }

        if (bluetoothAdapter == null) {
            LogHelper.e("bluetoothAdapter", "null");
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        LogHelper.e("bluetoothAdapter", "not null");

        LogHelper.e("Callback", String.valueOf(leScanCallback));

        // Per-scan flags reset: the next matching advertisement is treated as the first one, and
        // start notifications and the block error are allowed again.
        deviceHandled = false;
        startNotified = false;
        awaitingScanStart = true;
        // The scan timeout starts before the scan itself and is cancelled by the first matching
        // advertisement.
        scanHandler.postDelayed(scanTimeoutRunnable, scanTimeoutMillis);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The scan runs in low-latency mode with no filter; the MAC is matched in the
            // callback.
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();

            getScanCallback();

            //for now dont scan with any filter:
            bluetoothLeScanner.startScan(null, settings, scanCallback);

            // Also starts the controller's quick-command scanning; this needs lockController,
            // which is set before startScanning in both pairing paths.
            startQuickScan();

        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }


    void startQuickScan() {
        // lockController must be non-null here, which holds because it is only called from
        // startScanning after pairing success.
        lockController.doQuickCommandScanning();
    }


    void sendQuickCommand(int cntr) {
        // cntr is the counter taken from the lock's advertisement and passed through to the
        // controller's quick command.
        if(lockController == null) {
            LogHelper.e(tag, "Lock Controller is null??????!!!! ===============");
            return;
        }

        LogHelper.e(tag, "Sending Quick Command");

        if (command.equals("lock")) {
            LogHelper.e(tag, "Sending Quick Command lock");
            lockController.doQuickCommandLock(cntr);
        }
        else if (command.equals("unlock")) {
            LogHelper.e(tag, "Sending Quick Command unlock");
            lockController.doQuickCommandUnlock(cntr);
        }
        else {
            LogHelper.e(tag, "Sending Quick Command none");
            // A query, with its empty command, sends no quick command.
            return;  //Nothing should be sent to the lock
        }
    }

    // Counter from the last advertisement, used for quick commands (-1 = none)
    int lastCounter = -1;

    // Handles a scan result from the targeted lock:
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // The first matching advertisement of a scan cancels the scan timeout, reports
        // onScanFound, starts the BLE connection and, for unlock, the server-side unlock. Later
        // advertisements skip this block.
        if (!deviceHandled) {
            // First result of this scan: cancel the scan timeout
            scanHandler.removeCallbacks(scanTimeoutRunnable);
            // Found device, connect:
            successCallbacks.onScanFound();
            connectLock();
            sendRemoteUnlock();
        }

        // Every advertisement is decoded, so query answers and start notifications can still come
        // from later advertisements after the connection has begun.
        BluetoothLEDevice linka = new BluetoothLEDevice(device, rssi, scanRecord, false);

        // Handle valid connection packet:
        if (linka.getAdvData() != null && linka.getAdvData().getPacketType() == (byte) 0xC3) {

            if (!deviceHandled) {

                // The counter is kept so tryAgainLock and tryAgainUnlock can resend the quick
                // command while the connection is not up yet.
                lastCounter = linka.getAdvData().getCounter();

                sendQuickCommand(lastCounter);
                // The connect timeout starts only when a quick command has been sent on the first
                // advertisement.
                connectHandler.postDelayed(connectTimeoutRunnable, scanTimeoutMillis);
            }

            // A query is answered from the advertisement: activity code 3 reports locked and 4
            // reports unlocked. Battery and activity are copied to the Linka object for any code
            // while the query is still pending.
            if (queryPending && command.equals("")) {
                LogHelper.e("Query locked / unlocked", "via scan");

                if (linka.getAdvData().getLockActivity().code == 3)
                {
                    successCallbacks.onQueryLocked();
                    queryPending = false;
                }

                else if (linka.getAdvData().getLockActivity().code == 4)
                {

                    successCallbacks.onQueryUnlocked();
                    queryPending = false;
                }

                if (lockController != null) {

                    if (lockController.getLinka() != null) {

                        lockController.getLinka().updateBatteryPercent(linka.getAdvData().getBatteryPercent());
                        lockController.getLinka().recordLockActivity(linka.getAdvData().getLockActivity().code);

                    }
                }
            } else {

                // Activity code 2 during an unlock, or 1 during a lock, means the lock has started
                // acting on the quick command. The start is reported once per scan, and
                // startNotified then suppresses a later lock-blocked error.
                if (linka.getAdvData().getLockActivity().code == 2 && command.equals("unlock") && awaitingScanStart) {
                    //we did a lock/unlock on scan i.e. we are already behind our lock controller. Did a lock/unlock on scan
                    successCallbacks.onUnlockStarted();
                    startNotified = true;
                    awaitingScanStart = false;
                }

                else if (linka.getAdvData().getLockActivity().code == 1 && command.equals("lock") && awaitingScanStart) {
                    //we did a lock/unlock on scan i.e. we are already behind our lock controller. Did a lock/unlock on scan
                    successCallbacks.onLockStarted();
                    startNotified = true;
                    awaitingScanStart = false;
                }
            }
        } else {
            // An advertisement from the target MAC whose packet type differs from the expected one
            // stops the scan without an error, and the connection proceeds on its own.
            stopScan(true);
        }
        // Set after decoding so that the first advertisement runs both the connect block and the
        // quick command.
        deviceHandled = true;
    }


    void tryPairByMac(String macAddress) {

        LogHelper.e("tryPreparePairingUp", "start pairing up");
        // The pairing timeout is 15 s and is cancelled by either the failure path or the success
        // callback.
        pairHandler.postDelayed(pairTimeoutRunnable, 15000);

        Linka.mlinkaDao.init();

        LinkaMerchantAPIServiceImpl.tryPreparePairingUpV2(macAddress, new LinkaMerchantAPIServiceImpl.LinkaMerchantAPICallbacks(){
            @Override
            public void callback(Linka linka, boolean success, boolean triggerError, int statusCode) {
                LogHelper.e("tryPairingUp","failure");

                if (!success && triggerError) {
                    //Had an error

                    LogHelper.e("tryPairingUp","failure");
                    // Server status codes map to callbacks; -1 means no response and is reported
                    // as errorInternetOff. Example: 516 sends "Lock owned by another merchant",
                    // and an unlisted 500 sends "Error 500".
                    if (statusCode == 504) {
                        errorCallbacks.errorInvalidAccessToken();
                    } else if (statusCode == 506 || statusCode == 507 || statusCode == 404) {
                        errorMessage = "Unable to find Lock";
                        errorCallbacks.errorMacAddress("Unable to find Lock");
                    } else if (statusCode == 516) {
                        errorMessage = "Lock owned by another merchant";
                        errorCallbacks.errorMacAddress("Lock owned by another merchant");
                    } else if (statusCode == 600) {
                        errorMessage = "Lock number does not exist";
                        errorCallbacks.errorMacAddress("Lock number does not exist");
                    } else if (statusCode == 601) {
                        errorMessage = "Pairing Timeout. Unable to connect to lock";
                        errorCallbacks.errorMacAddress("Pairing Timeout. Unable to connect to lock");
                    } else if (statusCode == 604) {
                        errorMessage = "Lock is a consumer lock";
                        errorCallbacks.errorMacAddress("Lock is a consumer lock");
                    } else if (statusCode == -1) {  //Not an API error, but this is the best place for handling it
                        errorCallbacks.errorInternetOff();
                    } else {
                        errorCallbacks.errorMacAddress("Error " + statusCode);
                    }

                    LogHelper.e("tryPairingUp","failure1");
                    pairHandler.removeCallbacks(pairTimeoutRunnable);
                    // Clearing active makes a late successCallback return without scanning, and
                    // lets startConnect run again.
                    active = false;
                }

            }

            @Override
            public void progressCallback(boolean inProgress, int level) {
                if (level == 0) {
                    LogHelper.e("Pairng", "registering access keys");
                } else if (level == 1) {
                    LogHelper.e("Pairing", "Pairing up Lock");
                }
            }

            @Override
            public void successCallback(LockController controller) {
                // A success that arrives after the pairing timeout or a failure has cleared active
                // is ignored.
                if (!active) {
                    return;
                }

                // Only the lock-number path leaves the MAC empty; here it is filled from the
                // server's record so the scan can match it.
                if(linkaMacAddress.isEmpty()) {
                    linkaMacAddress = controller.getLinka().lock_mac_address;
                }

                // The global current controller must be set before startScanning, because
                // initLockController reads it back when the device is found.
                LocksController.currentLockController = controller;
                lockController = controller;
                lockController.isCRCFactoryReset = false;
                lockController.emptyEncryptedSettingsQueue();
                // Settings are loaded after the controller's encrypted queue is emptied and before
                // the scan. This way initLockController flushes them on the coming connection.
                applySettings();

                LogHelper.e("Orvin", String.valueOf(lockController));
                successCallbacks.onPairingSuccess();

                startScanning();

                // The pairing timeout is removed only after the scan has started; from here on the
                // scan timeout takes over.
                pairHandler.removeCallbacks(pairTimeoutRunnable);
            }
        });
    }

    void pairByLockNumber(int lockNum) {
        LogHelper.e("tryPreparePairingUp", "start pairing up");
        // Same flow as tryPairByMac, but the server resolves the lock from its number, and the
        // error messages for each status code are identical.
        pairHandler.postDelayed(pairTimeoutRunnable, 15000);

        LinkaMerchantAPIServiceImpl.pairUpWithLockNumber(lockNum, new LinkaMerchantAPIServiceImpl.LinkaMerchantAPICallbacks(){
            @Override
            public void callback(Linka linka, boolean success, boolean triggerError, int statusCode) {

                LogHelper.e("tryPairingUp","failure");

                if (!success && triggerError) {
                    //Had an error

                    LogHelper.e("tryPairingUp","failure");
                    if (statusCode == 504) {
                        errorCallbacks.errorInvalidAccessToken();
                    } else if (statusCode == 506 || statusCode == 507 || statusCode == 404) {
                        errorMessage = "Unable to find Lock";
                        errorCallbacks.errorMacAddress("Unable to find Lock");
                    } else if (statusCode == 516) {
                        errorMessage = "Lock owned by another merchant";
                        errorCallbacks.errorMacAddress("Lock owned by another merchant");
                    } else if (statusCode == 600) {
                        errorMessage = "Lock number does not exist";
                        errorCallbacks.errorMacAddress("Lock number does not exist");
                    } else if (statusCode == 601) {
                        errorMessage = "Pairing Timeout. Unable to connect to lock";
                        errorCallbacks.errorMacAddress("Pairing Timeout. Unable to connect to lock");
                    } else if (statusCode == 604) {
                        errorMessage = "Lock is a consumer lock";
                        errorCallbacks.errorMacAddress("Lock is a consumer lock");
                    } else if (statusCode == -1) {  //Not an API error, but this is the best place for handling it
                        errorCallbacks.errorInternetOff();
                    } else {
                        errorCallbacks.errorMacAddress("Error " + statusCode);
                    }

                    LogHelper.e("tryPairingUp","failure1");
                    pairHandler.removeCallbacks(pairTimeoutRunnable);
                    active = false;
                }

            }

            @Override
            public void progressCallback(boolean inProgress, int level) {
                if (level == 0) {
                    LogHelper.e("Pairng", "registering access keys");
                } else if (level == 1) {
                    LogHelper.e("Pairing", "Pairing up Lock");
                }
            }

            @Override
            public void successCallback(LockController controller) {
                if (!active) {
                    return;
                }
                if(linkaMacAddress.isEmpty()) {
                    linkaMacAddress = controller.getLinka().lock_mac_address;
                }
                LocksController.currentLockController = controller;
                lockController = controller;
                lockController.emptyEncryptedSettingsQueue();
                lockController.isCRCFactoryReset = false;
                applySettings();

                LogHelper.e("Orvin", linkaMacAddress);
                successCallbacks.onPairingSuccess();

                startScanning();

                pairHandler.removeCallbacks(pairTimeoutRunnable);
            }
        });
    }

    // Handles pairing Timeouts
    Handler pairHandler = new Handler();

    Runnable pairTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires if neither the failure path nor the success callback removed it within 15 s.
            // It clears active but does not disconnect, and a later success is then ignored.
            errorCallbacks.pairTimeout();
            active = false;
        }
    };


    public boolean isTether() {

        if(lastStatusPacket != null) {

            // Reads the text form of the last packet's state flags; it returns false until a
            // status packet has arrived.
            if (StateFlags.describe(lastStatusPacket.GetStateFlags()).contains("TETHER")) {
                return true;
            }
        }
        return false;
    }

    public boolean isCharging() {

        if(lastStatusPacket != null) {

            if (StateFlags.describe(lastStatusPacket.GetStateFlags()).contains("Charging")) {
                return true;
            }
        }
        return false;
    }

    public interface KeyfobDelegate {
        public void onSuccess();
        public void onError2(int error_code);
    }

    public void assignKeyfob(String keyfob_mac_address, KeyfobDelegate delegate) {
       boolean keyfobMacAddressValid = false;
       String keyfobMac = "";

       // Only twelve characters without separators are accepted, and they are regrouped into colon
       // form. Example: "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6". The characters themselves are
       // not checked.
       if(keyfob_mac_address.length() == 12) {
           keyfobMacAddressValid = true;
           keyfobMac += keyfob_mac_address.substring(0, 2) + ":";
           keyfobMac += keyfob_mac_address.substring(2, 4) + ":";
           keyfobMac += keyfob_mac_address.substring(4, 6) + ":";
           keyfobMac += keyfob_mac_address.substring(6, 8) + ":";
           keyfobMac += keyfob_mac_address.substring(8, 10) + ":";
           keyfobMac += keyfob_mac_address.substring(10, 12);
       }

        // A wrong length reports error 21 to the delegate, when one is given.
        if(keyfobMacAddressValid == false) {

            if(delegate != null) {
                delegate.onError2(21);
            }
            return;
       }

        // With an active connected session, the delegate is handed to findKeyfobInDb, which
        // reports the outcome.
        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.findKeyfobInDb(keyfobMac, delegate);

                return;
            }
        }

        // Without an active connected session, error 24 is reported.
        if(delegate != null) {
            delegate.onError2(24);
        }
    }


    public boolean unassignKeyfob() {

        if(active ) {
            if (lockController != null && lockController.getLinka().isConnected) {
                lockController.revokeKeyfob();
                // The keyfob is revoked on the lock and the server is told with no callback. true
                // only means both requests were issued.
                LinkaMerchantAPIServiceImpl.keyfob_revoke(lockController.getLinka().lock_mac_address, null);

                return true;
            }
        }

        return false;
    }

    public void onDisconnect() {
        // The session flags are reset and the connection and scan timeouts cancelled before the
        // null check, so a second call only repeats these resets and returns.
        queryPending = false;
        commandPending = false;
        active = false;
        command = "";
        lockRequested = true;
        jamRetryCount = 0;
        timeoutHandler.removeCallbacks(timeoutRunnable);
        scanHandler.removeCallbacks(scanTimeoutRunnable);


        if (lockController == null) {
            return;
        }

        LogHelper.e(tag, "onDisconnect");

        // The encrypted queue is emptied before disconnecting. The controller is then
        // deinitialised and dropped, so each new session pairs again and gets a fresh controller.
        lockController.emptyEncryptedSettingsQueue();
        lockController.doDisconnectDevice();

        lockController.deinitialize();
        lockController = null;

        // Stopping the scan with ok set reports nothing, and only needs bluetoothAdapter.
        stopScan(true);
    }


    public LockController doFwUpgrade() {

        // Returns null unless a connected controller exists. Otherwise the session is released
        // (active false and the timeout cancelled) while the connection stays up, and the
        // controller is handed to the caller.
        if (lockController == null) {
            return null;
        }

        if (lockController.getLinka() == null || !lockController.getLinka().isConnected) {
            return null;
        }

        active = false;
        queryPending = false;
        command = "";

        lockRequested = true;
        jamRetryCount = 0;
        timeoutHandler.removeCallbacks(timeoutRunnable);

        return lockController;
    }


    public String getFwVersion() {

        if (lockController == null) {
            return null;
        }

        if (lockController.getLinka() == null) {
            return null;
        }

        return lockController.getLinka().fw_version;
    }


    public void beginDebugLockLog() {
        if (lockController == null) {
            return;
        }

        // Releases the session the same way as doFwUpgrade and empties the controller's lockLog,
        // which getLockLog later returns.
        active = false;
        queryPending = false;
        command = "";
        lockRequested = true;
        jamRetryCount = 0;
        timeoutHandler.removeCallbacks(timeoutRunnable);

        lockController.lockLog = "";
    }


    public String getLockLog() {
        if (lockController == null) {
            return "";
        }

        return lockController.lockLog;
    }


    public void factoryResetDevice(final RevocationController.FactoryResetDelegate delegate) {

        // The delegate gets 475 without a controller, 476 when the lock is not connected, and 477
        // when it is not unlocked. Otherwise the command flags are cleared and the reset runs.
        if (lockController == null) {
            delegate.onFactoryResetError(475);
            return;
        }
        if (lockController.getLinka().isConnected == false) {
            delegate.onFactoryResetError(476);
            return;
        }

        if (lockController.getLinka().isUnlocked == false) {
            delegate.onFactoryResetError(477);
            return;
        }

        command = "";
        canUnlock = false;
        connectionSettled = false;
        lockRequested = true;
        commandPending = false;

        RevocationController.doFactoryReset(lockController.getLinka(), lockController, new RevocationController.FactoryResetDelegate() {
            @Override
            public void onFactoryResetComplete() {
                // After completion the service waits 2 s, disconnects, and only then tells the
                // caller.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDisconnect();
                        delegate.onFactoryResetComplete();
                    }
                }, 2000);

            }

            @Override
            public void onFactoryResetError(int errorCode) {
                delegate.onFactoryResetError(errorCode);
            }
        });
    }


    public void tryAgainUnlock() {
        if (lockController == null) {
            return;
        }

        // Resends the unlock on the existing controller. If the link is up, the start is reported
        // at once.
        command = "unlock";
        canUnlock = false;
        lockController.DisableAutomaticDisconnect = DisableAutomaticDisconnect;
        lockController.doUnlock();
        lockRequested = true;
        commandPending = true;


        if (lockController.getLinka().isConnected && successCallbacks != null) {
            successCallbacks.onUnlockStarted();
        } else if (lastCounter != -1) {
            // If the link is not up but an advertisement counter was seen, the connect timeout is
            // restarted and the quick command resent with that counter.
            connectHandler.removeCallbacks(connectTimeoutRunnable);
            connectHandler.postDelayed(connectTimeoutRunnable, scanTimeoutMillis);
            sendQuickCommand(lastCounter);
        }
    }


    public void tryAgainLock() {
        if (lockController == null) {
            return;
        }

        // Unlike tryAgainUnlock, a retried lock also requires the app to be in the foreground, and
        // it resets the jam count.
        if(!isAppInForeground()) {

            if(lockController!=null) {
                LinkaMerchantActivity.saveLinkaMerchantError(lockController.getLinka() , LinkaMerchantActivity.ErrorType.appNotInForeground);
            }
            errorCallbacks.errorAppNotInForeground();
            return;
        }

        command = "lock";
        connectionSettled = false;
        jamRetryCount = 0;
        lockController.DisableAutomaticDisconnect = DisableAutomaticDisconnect;
        lockController.doLock();
        lockRequested = true;
        commandPending = true;

        if (lockController.getLinka().isConnected && successCallbacks != null) {
            successCallbacks.onLockStarted();
        } else if (lastCounter != -1) {
            connectHandler.removeCallbacks(connectTimeoutRunnable);
            connectHandler.postDelayed(connectTimeoutRunnable, scanTimeoutMillis);
            sendQuickCommand(lastCounter);
        }

    }


    public void doSiren(){
        // Does nothing once onDisconnect has released the controller; doSleep below follows the
        // same rule.
        if (lockController != null) {
            lockController.doSiren(10);
        }
    }


    public void doSleep() {
        if (lockController != null) {
            lockController.doSleep();
        }
    }
}
