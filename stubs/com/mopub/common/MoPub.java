// Stand-in for MoPub's MoPub: initializeSdk marks the SDK initialized and tells the listener on the
// main looper. No ads follow (every interstitial load is no fill).
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    private static volatile boolean initialized;

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /**
     * context and configuration are unused, and initialization cannot fail.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationFinished();
                }
            });
        }
    }
}
