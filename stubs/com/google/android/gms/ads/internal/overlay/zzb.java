// Stand-in for the Google Mobile Ads overlay launcher info (overlay.zzb); used only by the unused
// app/ads/render/CustomTabsAdRenderer. Holds nothing.
package com.google.android.gms.ads.internal.overlay;

import android.content.Intent;

public class zzb {
    public zzb(Intent intent) {
    }
}
