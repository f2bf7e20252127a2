// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.client.internal.util;

import android.content.Context;

public final class DeviceInfo {
    /** Stand-in: the device-specific click mode is never supported. */
    public static boolean isSupported(Context context) {
        return false;
    }
}
