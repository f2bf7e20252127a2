// Stand-in for the Google Mobile Ads internal helper (shrunk name b.h.b.e.a.w.a): a null check and
// log lines.
package b.h.b.e.a.w;

import android.util.Log;

public class a {
    private static final String TAG = "Ads";

    /** Null check: throws NullPointerException(message) when obj is null, else returns obj. */
    public static <T> T o(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return obj;
    }

    public static void f3(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void Y2(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void S2(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
