// Stand-in for the Google Mobile Ads AdOverlayInfoParcel; used only by the unused
// app/ads/render/CustomTabsAdRenderer. Holds nothing.
package com.google.android.gms.ads.internal.overlay;

import com.google.android.gms.internal.ads.zzazh;

public class AdOverlayInfoParcel {
    public AdOverlayInfoParcel(zzb launcherInfo, Object a, Object overlayListener, Object b, zzazh version) {
    }
}
