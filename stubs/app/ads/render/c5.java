// Stand-in for a Google Mobile Ads internal: wrapper of the unified-native-ad loaded-listener
// (shrunk name app.ads.render.c5). Never called back: nothing loads.
package app.ads.render;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class c5 {
    final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

    public c5(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.listener = listener;
    }
}
