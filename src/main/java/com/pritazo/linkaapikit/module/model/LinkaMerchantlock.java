/*
 * Gets the master and admin access keys for a lock from the merchant API. When the server holds no
 * registered, unrevoked key, it has the server generate new master keys and writes them into the
 * lock over Bluetooth. createAccessKey and bondLockAndObtainKey fall through to genMasterKey,
 * which pairs through a LockPairingController and hands off to writeEncryptionKeys.
 * writeEncryptionKeys writes two keys in order, registers them with the server between the writes,
 * and guards each write with a timeout. The static pending and timed-out flags are shared by every
 * call, so a second key-writing run started at the same time would overwrite the flags of the
 * first.
 */
package com.pritazo.linkaapikit.module.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pritazo.linkaapikit.module.Lock.FirmwareAPI.Comms.FirmwareKeyUtils;
import com.pritazo.linkaapikit.module.api.LinkaAPIServiceConfig;
import com.pritazo.linkaapikit.module.api.LinkaAPIServiceResponse;
import com.pritazo.linkaapikit.module.api.LinkaMerchantAPIServiceImpl;
import com.pritazo.linkaapikit.module.api.LinkaMerchantlockAPIServiceResponse;
import com.pritazo.linkaapikit.module.api.ResponseCallback;
import com.pritazo.linkaapikit.module.api.SettingConfiguration;
import com.pritazo.linkaapikit.module.helpers.LogHelper;
import com.pritazo.linkaapikit.module.widget.LockControllerCallbacks;
import com.pritazo.linkaapikit.module.widget.LockPairingController;
import com.pritazo.linkaapikit.module.widget.LocksController;

import retrofit2.Response;

public class LinkaMerchantlock
{
    static String TAG = "LinkaMerchantlock";

    /**
     * On success the key is non-null, success is true and error is 0. Failures pass a null key,
     * false, and an error code: an HTTP status, an API error, or a fixed code from this class (-1
     * or 600–631). Every call in this class passes showError as true.
     */
    public interface AccessKeyCallback
    {
        public void onObtain(LinkaMerchantlockAccessKey key, boolean success, boolean showError, int error);
    }

    /**
     * Used only by fetch_lock_by_number, which also returns a Linka built from the server's serial
     * number.
     */
    public interface LinkaObtainCallback
    {
        public void onObtain(Linka linka, LinkaMerchantlockAccessKey key, boolean success, boolean showError, int error);
    }

    /**
     * Fields start as empty strings. A key field left unset by the path that built the object
     * reads as "" rather than null, but settingConfiguration stays null unless the server sent
     * one.
     */
    public static class LinkaMerchantlockAccessKey
    {
        String primaryMasterKey = "";
        String secondaryMasterKey = "";
        String originKey = "";

        String originKeyV2 = "";
        String adminKey2 = "";
        String v2AdminKey2 = "";
        public SettingConfiguration settingConfiguration;


        /**
         * Copies only the two admin keys, the second master key and the setting configuration.
         * Null response fields keep the defaults, so primaryMasterKey and both origin keys stay ""
         * on objects built here.
         */
        static public LinkaMerchantlockAccessKey makeLinkaMerchantlockAccessKey(LinkaMerchantlockAPIServiceResponse.Data responseData)
        {
            LinkaMerchantlockAccessKey key = new LinkaMerchantlockAccessKey();
            if (responseData.access_key_admin_2 != null)
                key.adminKey2 = responseData.access_key_admin_2;
            if (responseData.v2_access_key_admin_2 != null)
                key.v2AdminKey2 = responseData.v2_access_key_admin_2;
            if (responseData.setting_configuration != null)
                key.settingConfiguration = responseData.setting_configuration;
            if (responseData.access_key_master_2 != null)
                key.secondaryMasterKey = responseData.access_key_master_2;
            return key;
        }

        public String getV2_AdminKey_2() {
            return v2AdminKey2;
        }

        public String getAdminKey_2() {
            return adminKey2;
        }
        /**
         * Returns the second master key, which is the server's access_key_master_2 value.
         */
        public String getMasterKey() {
            return secondaryMasterKey;
        }

    }


    /**
     * Fetches the stored record for this lock. A record with a registered, unrevoked key returns
     * its keys directly; any other passing response starts key generation through genMasterKey. A
     * response that fails check reports its HTTP code.
     */
    public static void createAccessKey(Linka linka, boolean canCreateNewLock, AccessKeyCallback callback)
    {
        LinkaMerchantAPIServiceImpl.fetch_lock(linka, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    LinkaMerchantlockAPIServiceResponse responseData = response.body();
                    if (responseData.data != null && responseData.data.setting_configuration != null)
                        Log.e("setting_configuration", String.valueOf(responseData.data.setting_configuration.audio));
                    // The null test comes first so the field reads are skipped when data is
                    // absent; a missing record is handled the same as an unregistered key.
                    if (responseData.data == null || !responseData.data.is_key_registered || responseData.data.is_key_revoked) {
                        genMasterKey(LinkaAPIServiceConfig.getApplicationContext(), linka, callback);
                        return;
                    }

                    LinkaMerchantlockAccessKey key = LinkaMerchantlockAccessKey.makeLinkaMerchantlockAccessKey(responseData.data);
                    callback.onObtain(key, true, true, 0);
                } else {
                    callback.onObtain(null, false, true, response.code());
                }

            }

            @Override
            public void onError(int error, String message) {
                // Example: error 507 with canCreateNewLock true calls bondLockAndObtainKey; the
                // same 507 with canCreateNewLock false reports (null, false, true, 507).
                if (error == 507) {
                    if (canCreateNewLock) {
                        bondLockAndObtainKey(linka, callback);
                    } else {
                        callback.onObtain(null, false, true, error);
                    }
                } else {
                    callback.onObtain(null, false, true, error);
                }
            }
        });
    }

    /**
     * Looks up a lock by its number and never generates keys. Only a registered, unrevoked key
     * yields a Linka and a key; any other passing response reports -1.
     */
    public static void fetch_lock_by_number(int lock_number, LinkaObtainCallback callback)
    {
        LinkaMerchantAPIServiceImpl.fetch_lock_by_number(lock_number, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    LinkaMerchantlockAPIServiceResponse responseData = response.body();
                    if (responseData.data != null && responseData.data.setting_configuration != null)
                        Log.e("setting_configuration", String.valueOf(responseData.data.setting_configuration.audio));
                    if (responseData.data != null && responseData.data.is_key_registered && !responseData.data.is_key_revoked) {
                        LinkaMerchantlockAccessKey key = LinkaMerchantlockAccessKey.makeLinkaMerchantlockAccessKey(responseData.data);
                        // lock_serial_no fills both of the first two makeLinka arguments, and the
                        // name is fixed as "LINKA 1".
                        Linka linka = Linka.makeLinka(response.body().data.lock_serial_no,response.body().data.lock_serial_no, "LINKA 1");
                        Log.e(TAG,"error = 0");
                        callback.onObtain(linka,key, true, true, 0);
                    } else {
                        Log.e(TAG,"error = -1");
                        callback.onObtain(null,null,false, true, -1);
                    }
                } else {
                    callback.onObtain(null, null, false, true, response.code());
                }
                }

            @Override
            public void onError(int error, String message) {
                if (error == 507) {
                    callback.onObtain(null,null, false, true, error);
                } else {
                    callback.onObtain(null,null, false, true, error);
                }
            }
        });
    }
    /**
     * Bonds the lock to the merchant and then follows the same rule as createAccessKey. Any
     * transport error is reported as -1 rather than the server's code.
     */
    static void bondLockAndObtainKey(Linka linka, AccessKeyCallback callback)
    {
        LinkaMerchantAPIServiceImpl.bond_lock(linka, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    LinkaMerchantlockAPIServiceResponse responseData = response.body();
                    if (responseData == null || responseData.data == null || !responseData.data.is_key_registered || responseData.data.is_key_revoked) {
                        genMasterKey(LinkaAPIServiceConfig.getApplicationContext(), linka, callback);
                        return;
                    }

                    LinkaMerchantlockAccessKey key = LinkaMerchantlockAccessKey.makeLinkaMerchantlockAccessKey(responseData.data);
                    callback.onObtain(key, true, true, 0);
                } else {
                    callback.onObtain(null, false, true, response.code());
                }
            }

            @Override
            public void onError(int error, String message) {
                callback.onObtain(null, false, true, -1);
            }
        });
    }

    /**
     * The server generates the four keys first; only when check passes does Bluetooth pairing
     * start. A failed check reports 600, a transport error reports -1, and a pairing failure
     * reports 608. The caller's callback is answered later from the pairing listener, not from
     * this method.
     */
    static void genMasterKey(Context ctx, Linka linka, AccessKeyCallback callback)
    {
        LinkaMerchantAPIServiceImpl.gen_master_key(linka, new ResponseCallback<LinkaAPIServiceResponse.GenMasterKeyResponse>() {
            @Override
            public void onResponse(Response<LinkaAPIServiceResponse.GenMasterKeyResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false,ctx)) {
                    LinkaMerchantlockAccessKey key = new LinkaMerchantlockAccessKey();
                    key.primaryMasterKey = response.body().data.access_key_master;
                    key.secondaryMasterKey = response.body().data.access_key_master_2;
                    key.originKey = response.body().data.access_key_origin;
                    key.originKeyV2 = response.body().data.access_key_origin_v2;

                    LockPairingController lockPairingController = new LockPairingController(ctx, linka, LocksController.getInstance().lockBLEServiceProxy, new LockPairingController.PairingListener() {
                        @Override
                        public void onControllerReady(LockPairingController lockPairingController) {
                            // new Handler() binds to the looper of the thread that calls
                            // onControllerReady, and the 1.5 second delay runs before the first
                            // key write begins.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    writeEncryptionKeys(ctx, lockPairingController, linka, callback, key);
                                }
                            }, 1500);
                        }

                        @Override
                        public void onPairingFailed() {
                            callback.onObtain(null, false, true, 608);

                        }

                        @Override
                        public void onKeyCrcReceived(short keyCrc) {
                            // When the lock reports a key CRC, fixKeys sends it to the server
                            // instead of writing new keys.
                            fixKeys(ctx, keyCrc, linka, callback);
                        }
                    });

                    lockPairingController.initialize(true);
                } else {
                    callback.onObtain(null, false, true, 600);
                }
            }

            @Override
            public void onError(int error, String message) {
                callback.onObtain(null, false, true, -1);
            }
        });
    }

    /**
     * firstStepPending and secondStepPending stay true from the start of each write until its
     * result arrives. pairingTimedOut is set by a timeout runnable so that a late write result is
     * ignored and the callback is not invoked twice.
     */
    static boolean firstStepPending = false;
    static boolean secondStepPending = false;
    static boolean pairingTimedOut = false;

    /**
     * Sets the origin keys on the controller's bundle, picks the key order, and writes the first
     * key. A 24 second timeout reports 601 and a failed write reports 607. After a successful
     * first write it registers both keys with the server (failure reports 609), then writes the
     * second key with a 10 second timeout (610). A failed second write reports 605, and a write
     * that cannot start reports 606. Success reports only after deinitialize completes.
     */
    static void writeEncryptionKeys(Context ctx, LockPairingController controller, Linka linka, AccessKeyCallback callback, LinkaMerchantlockAccessKey key)
    {
        // The write order of the two master keys depends on the lock's neighbour key slot
        String firstStepValue = key.secondaryMasterKey;
        String secondStepValue = key.primaryMasterKey;
        if (controller != null) {
            controller.lockControllerBundle.setOriginKeys(key.originKey, key.originKeyV2, controller.lockControllerBundle.originKeyConfig);
            int masterKeyNum = controller.lockControllerBundle.keyIndexes.getNeighbourKeyIndex();
            // Example: a neighbour index of 0 writes primary then secondary; any other index, such
            // as 1, writes secondary then primary.
            if (masterKeyNum == 0) {
                firstStepValue = key.primaryMasterKey;
                secondStepValue = key.secondaryMasterKey;
            }
        }
        final String firstStep = firstStepValue;
        final String secondStep = secondStepValue;

        // Resetting pairingTimedOut stops a timeout left over from an earlier run from suppressing
        // this run's results.
        firstStepPending = true;
        pairingTimedOut = false;

        final Handler writeMasterKeyHandler1 = new Handler();
        final Runnable writeMasterKeyRunnable1 = new Runnable() {
            @Override
            public void run() {
                // This runs only if the first write has not reported within 24 seconds; it tears
                // down the controller and ends with 601.
                if (firstStepPending) {
                    pairingTimedOut = true;
                    controller.deinitialize(null);
                    callback.onObtain(null, false, true, 601);
                }
            }
        };

        // 24 second wait for linka to write master key
        writeMasterKeyHandler1.postDelayed(writeMasterKeyRunnable1, 24000);

        controller.doAction_SetEncryptionKey(FirmwareKeyUtils.parseKey(firstStep), new LockControllerCallbacks.EncryptionKeyCallback() {
            @Override
            public void onWriteResult(boolean success) {
                // After a timeout the caller already has 601, so a late result must not call back
                // again.
                if (pairingTimedOut)
                    return;
                firstStepPending = false;

                // Removing the runnable stops the 24 second timeout from firing after a result has
                // arrived.
                writeMasterKeyHandler1.removeCallbacks(writeMasterKeyRunnable1);

                if (success) {
                    // Registration happens between the two writes and sends primaryMasterKey and
                    // secondaryMasterKey by name, whatever order they were written in.
                    registerNewLockKeys(ctx, linka, key, new AccessKeyCallback() {
                        @Override
                        public void onObtain(LinkaMerchantlockAccessKey accessKey, boolean isValid, boolean showError, int code) {
                            // A null key means server registration failed; the second key is then
                            // never written, and the run ends with 609.
                            if (accessKey == null) {
                                controller.deinitialize(null);
                                callback.onObtain(null, false, true, 609);
                            } else {

                                // Wait for the second key write, else deinitialize and fail
                                final Handler writeMasterKeyHandler2 = new Handler();
                                final Runnable writeMasterKeyRunnable2 = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (secondStepPending) {
                                            pairingTimedOut = true;
                                            controller.deinitialize(null);
                                            callback.onObtain(null, false, true, 610);
                                        }
                                    }
                                };

                                // The flag is set before the timeout is posted and before the
                                // write starts, so the runnable sees the write as pending.
                                secondStepPending = true;

                                writeMasterKeyHandler2.postDelayed(writeMasterKeyRunnable2, 10000);

                                // Both indexes are read before the second write. The in-memory key
                                // table then records the first key at the neighbour index and the
                                // second key at the lock's own index.
                                int keyIndexForSave = controller.lockControllerBundle.keyIndexes.getKeyIndex();
                                int masterKeyIndexForCrypto = controller.lockControllerBundle.keyIndexes.getNeighbourKeyIndex();

                                // Set the first key as Admin
                                controller.lockControllerBundle.setKeyAtIndex(FirmwareKeyUtils.parseKey(firstStep), masterKeyIndexForCrypto, FirmwareKeyUtils.KeyPrivilege.PRIV_ADMIN);
                                // doAction_SetEncryptionKey returns false when the write cannot be
                                // started, which is handled just below with 606.
                                boolean didBeginSecondWrite = controller.doAction_SetEncryptionKey(FirmwareKeyUtils.parseKey(secondStep), new LockControllerCallbacks.EncryptionKeyCallback() {
                                    @Override
                                    public void onWriteResult(boolean success) {
                                        if (pairingTimedOut)
                                            return;
                                        secondStepPending = false;
                                        writeMasterKeyHandler2.removeCallbacks(writeMasterKeyRunnable2);
                                        if (success) {
                                            // Have to set key as Admin privilege in memory
                                            controller.lockControllerBundle.setKeyAtIndex(FirmwareKeyUtils.parseKey(secondStep), keyIndexForSave, FirmwareKeyUtils.KeyPrivilege.PRIV_ADMIN);
                                            // The caller receives the registered key only after
                                            // the controller reports it has deinitialized.
                                            controller.deinitialize(new LockPairingController.DeinitCallback() {
                                                @Override
                                                public void onDeinitialized() {
                                                    callback.onObtain(accessKey, isValid, true, 0);
                                                }
                                            });

                                        } else {
                                            controller.deinitialize(null);
                                            callback.onObtain(null, success, true, 605);
                                        }
                                    }
                                });

                                if (!didBeginSecondWrite)
                                {
                                    controller.deinitialize(null);
                                    callback.onObtain(null, false, true, 606);
                                }
                            }
                        }
                    });
                } else {
                    controller.deinitialize(null);
                    callback.onObtain(null, false, true, 607);
                }
            }
        });
    }

    /**
     * Sends both master keys to the server. The key returned to the caller is rebuilt from the
     * server's response by makeLinkaMerchantlockAccessKey, so it carries the server's admin keys
     * and configuration rather than the local primary key. On failure it passes through the HTTP
     * code or API error.
     */
    static void registerNewLockKeys(Context ctx, Linka linka, LinkaMerchantlockAccessKey linkaAccessKey, AccessKeyCallback callback)
    {
        LinkaMerchantAPIServiceImpl.register_new_lock_keys(linka, linkaAccessKey.primaryMasterKey, linkaAccessKey.secondaryMasterKey, new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, ctx)) {
                    LinkaMerchantlockAPIServiceResponse data = response.body();
                    LinkaMerchantlockAccessKey key = LinkaMerchantlockAccessKey.makeLinkaMerchantlockAccessKey(data.data);
                    callback.onObtain(key, true, true, 0);
                } else {
                    callback.onObtain(null, false, true, response.code());
                }
            }

            @Override
            public void onError(int error, String message) {
                callback.onObtain(null, false, true, error);
            }
        });
    }

    /**
     * Sends the lock's MAC address and key CRC to the server. Every outcome reports a null key and
     * failure: 629 when the server call passes check, 630 when it does not, and 631 on a transport
     * error.
     */
    static void fixKeys(Context ctx, short keyCrc, Linka linka, AccessKeyCallback callback)
    {
        // Call API to fix keys for this lock
        // NOTE: The crc given from the PairingController is the literal number. We want to send just 2 bytes of this number for the CRC.
        int lockCrc = keyCrc & 0xffff;
        LogHelper.e(TAG, "callFixKeysApi with crc " + keyCrc + " / " + lockCrc);
        LinkaMerchantAPIServiceImpl.fix_keys_server(linka.lock_mac_address, Integer.toString(lockCrc), new ResponseCallback<LinkaMerchantlockAPIServiceResponse>() {
            @Override
            public void onResponse(Response<LinkaMerchantlockAPIServiceResponse> response) {
                if (LinkaMerchantAPIServiceImpl.check(response, false, null)) {
                    callback.onObtain(null, false, true, 629);
                    LogHelper.e(TAG, "fixKeysApi 629 response");
                }
                else {
                    callback.onObtain(null, false, true, 630);
                    LogHelper.e(TAG, "fixKeysApi 630 response");
                }
            }

            @Override
            public void onError(int error, String message) {
                callback.onObtain(null, false, true, 631);
                LogHelper.e(TAG, "fixKeysApi error response");
            }
        });
    }
}
