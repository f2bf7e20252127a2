/*
 * Sets styles and then a loaded native ad on a template view when run. AdLoadedCallback posts it
 * to the main looper, so both calls happen on the UI thread.
 */
package app.ads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class SetNativeAdRunnable implements Runnable {
    public final AdTemplateView container;
    public final UnifiedNativeAd nativeAd;

    @Override
    public final void run() {
        container.setStyles(new NativeAdStyles());
        container.setNativeAd(nativeAd);
    }

    public SetNativeAdRunnable(AdTemplateView container, UnifiedNativeAd nativeAd) {
        this.container = container;
        this.nativeAd = nativeAd;
    }
}
