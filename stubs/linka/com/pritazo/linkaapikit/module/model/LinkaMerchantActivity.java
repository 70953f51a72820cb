// Stand-in for the Linka kit's model.LinkaMerchantActivity, which records a lock's errors and activities for the merchant; here they are logged.
package com.pritazo.linkaapikit.module.model;

import com.pritazo.linkaapikit.module.helpers.LogHelper;

public class LinkaMerchantActivity {
    public enum ErrorType {
        connectionTimeout, scanTimeout, unexpectedDisconnect, lockJam, unlockJam,
        unlockingTimeout, lockingTimeout, lockStall, lockBlocked, appNotInForeground
    }

    public enum ActivityType { isLockJam }

    public static void saveLinkaMerchantError(Linka linka, ErrorType error) {
        LogHelper.i("LinkaMerchantActivity", (linka != null ? linka.lock_mac_address : "") + " error " + error);
    }

    public static void saveLinkaMerchantActivity(Linka linka, ActivityType activity) {
        LogHelper.i("LinkaMerchantActivity", (linka != null ? linka.lock_mac_address : "") + " activity " + activity);
    }
}
