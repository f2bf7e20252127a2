// Stand-in for the install referrer client implementation (com.android.installreferrer
// InstallReferrerClientImpl).
// Its service reports the referrer from the Java system property "referrer.install" (Bundle key
// "install_referrer", with the longs "referrer_click_timestamp_seconds" and
// "install_begin_timestamp_seconds" from the properties "referrer.click_timestamp_seconds" and
// "referrer.install_begin_timestamp_seconds", default 0); with the property unset or empty it
// reports no referrer (an empty Bundle).
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class InstallReferrerClientImpl extends InstallReferrerClient {
    /** The referrer service. */
    static class ReferrerService implements IGetInstallReferrerService {
        /** Install referrer details for the request (its "package_name" is not checked). */
        @Override
        public Bundle getInstallReferrer(Bundle request) {
            Bundle details = new Bundle();
            String referrer = System.getProperty("referrer.install");
            if (referrer != null && !referrer.isEmpty()) {
                details.putString("install_referrer", referrer);
                details.putLong("referrer_click_timestamp_seconds", Long.getLong("referrer.click_timestamp_seconds", 0L));
                details.putLong("install_begin_timestamp_seconds", Long.getLong("referrer.install_begin_timestamp_seconds", 0L));
            }
            return details;
        }
    }

    /** Client state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int clientState;
    /** The app's context. */
    public final Context mApplicationContext;
    /** The service; null until connected. */
    public IGetInstallReferrerService service;

    public InstallReferrerClientImpl(Context context) {
        this.mApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isReady() {
        return clientState == 2 && service != null;
    }

    @Override
    public void startConnection(final InstallReferrerStateListener listener) {
        clientState = 1;
        // Unlike the Play Install Referrer library, which binds to the Play Store's referrer
        // service and can report codes such as SERVICE_UNAVAILABLE, this stub always connects
        // after one main-looper post and reports OK. A repeat call connects again with a fresh
        // service.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service = new ReferrerService();
                clientState = 2;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }
}
