// Stand-in for Facebook Audience Network's AudienceNetworkAds: initialize() marks the SDK
// initialized and tells the InitListener on the main looper. No ads follow (every load is no fill).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /**
     * Holds only a message; the library's InitResult also has isSuccess().
     */
    public static class InitResult {
        private final String message;

        InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Never fails and needs no network, unlike the library's initialize().
         */
        public void initialize() {
            initialized = true;
            final InitListener current = listener;
            if (current != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        current.onInitialized(new InitResult("Initialized (stand-in: no ads)"));
                    }
                });
            }
        }
    }

    private static volatile boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
