// Stand-in for the Play install referrer client (com.android.installreferrer InstallReferrerClient).
// The app reads through its implementation InstallReferrerClientImpl.
package com.android.installreferrer.api;

public abstract class InstallReferrerClient {
    /** Response codes of the referrer service. */
    public static final class InstallReferrerResponse {
        /** Success. */
        public static final int OK = 0;

        private InstallReferrerResponse() {
        }
    }

    /** Connect to the referrer service; the listener hears the outcome on the main looper. */
    public abstract void startConnection(InstallReferrerStateListener listener);
}
