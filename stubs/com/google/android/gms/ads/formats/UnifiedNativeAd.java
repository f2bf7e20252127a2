// Stand-in for the Google Mobile Ads unified native ad
// (com.google.android.gms.ads.formats.UnifiedNativeAd) and its loaded-listener. The stand-ins
// never load one.
package com.google.android.gms.ads.formats;

/**
 * Only destroy(), unlike the library's, whose getters expose the ad's assets.
 */
public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract void destroy();
}
