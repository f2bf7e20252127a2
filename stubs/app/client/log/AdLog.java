// Stand-in for the Google Mobile Ads internal logger that only the unused copies in
// src/main/java/app/ads/render use: messages go to android.util.Log.
package app.client.log;

import android.util.Log;

public final class AdLog {
    public static void logError(String message, Throwable error) {
        Log.e("Ads", message, error);
    }

    public static void logWarning(String message) {
        Log.w("Ads", message);
    }
}
