// Stand-in for the Linka kit's api.LinkaMerchantAPIProtocol: what the app supplies to the merchant API (NullMerchantApi implements it).
package com.pritazo.linkaapikit.module.api;

import android.location.Location;

public interface LinkaMerchantAPIProtocol {
    String LinkaMerchantAPI_getAPIKey();
    String LinkaMerchantAPI_getSecretKey();
    boolean LinkaMerchantAPI_getIsButtonUsed();
    String getSecureAndroidId();
    Location getLastKnownLocation();
}
