// Stand-in for MoPub's MoPubLog: only the log level the app names.
package com.mopub.common.logging;

public class MoPubLog {
    /**
     * Only NONE; MoPub also has DEBUG and INFO.
     */
    public enum LogLevel {
        NONE
    }
}
