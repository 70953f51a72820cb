// Stand-in for the Linka kit's model.RevocationController: factory reset of a connected lock (its settings are cleared).
package com.pritazo.linkaapikit.module.model;

import android.os.Handler;
import android.os.Looper;

import com.pritazo.linkaapikit.module.widget.LockController;

public class RevocationController {
    public interface FactoryResetDelegate {
        void onFactoryResetComplete();
        void onFactoryResetError(int errorCode);
    }

    public static void doFactoryReset(final Linka linka, LockController lockController, final FactoryResetDelegate delegate) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                linka.settings.clear();
                delegate.onFactoryResetComplete();
            }
        });
    }
}
