/*
 * Implementation of LinkaMerchantAPIProtocol that supplies no data. The API key, secret key,
 * Android ID and last known location are all null, and the button flag is false. Anything that
 * receives this object gets empty answers rather than real credentials or a real location.
 */
package bike.donkey.lockkit;

import android.annotation.SuppressLint;
import android.location.Location;

import com.pritazo.linkaapikit.module.api.LinkaMerchantAPIProtocol;

import org.jetbrains.annotations.Nullable;

public final class NullMerchantApi implements LinkaMerchantAPIProtocol {

    @Override
    public final String LinkaMerchantAPI_getAPIKey() {
        return null;
    }

    @Override
    public final String LinkaMerchantAPI_getSecretKey() {
        return null;
    }

    @Override
    public final boolean LinkaMerchantAPI_getIsButtonUsed() {
        return false;
    }

    @Override
    @SuppressLint({"HardwareIds"})
    @Nullable
    public final String getSecureAndroidId() {
        return null;
    }

    @Override
    public final Location getLastKnownLocation() {
        return null;
    }
}
