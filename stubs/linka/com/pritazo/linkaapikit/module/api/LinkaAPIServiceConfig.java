// Stand-in for the Linka kit's api.LinkaAPIServiceConfig: keeps the application context and the merchant API protocol.
package com.pritazo.linkaapikit.module.api;

import android.content.Context;

public class LinkaAPIServiceConfig {
    static Context applicationContext;
    static LinkaMerchantAPIProtocol apiProtocol;

    public static void initialize(Context context) {
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setAPIProtocol(LinkaMerchantAPIProtocol protocol) {
        apiProtocol = protocol;
    }
}
