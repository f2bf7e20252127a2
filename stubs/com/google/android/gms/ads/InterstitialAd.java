// Stand-in for the Google Mobile Ads interstitial (com.google.android.gms.ads.InterstitialAd).
// zzabs (its field's name in play-services-ads-lite 19.0.1) is its controller, which never loads
// an ad (no fill).
package com.google.android.gms.ads;

import android.content.Context;

import app.ads.render.yj2;

/**
 * Has no setAdUnitId, loadAd or show(), unlike the library's.
 */
public class InterstitialAd {
    public final yj2 zzabs;

    public InterstitialAd(Context context) {
        this.zzabs = new yj2(context);
    }
}
