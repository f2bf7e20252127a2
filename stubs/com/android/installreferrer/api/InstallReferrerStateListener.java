// Stand-in for the install referrer state listener (com.android.installreferrer InstallReferrerStateListener).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    /** Setup finished with a response code (InstallReferrerClient.InstallReferrerResponse.OK = 0). */
    void onInstallReferrerSetupFinished(int responseCode);

    /** Service disconnected. */
    void onInstallReferrerServiceDisconnected();
}
