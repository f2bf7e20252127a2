package app.ads;

import b.h.b.e.a.u.i_2;

public final class SetNativeAdRunnable implements Runnable {
    public final AdTemplateView container;
    public final i_2 nativeAd;

    /**
     * Runs on the main thread; applies fresh default styles first, then the ad, as the cached path
     * does.
     */
    @Override
    public final void run() {
        AdTemplateView container = this.container;
        i_2 ad = nativeAd;
        NativeAdStyles styles = new NativeAdStyles();
        container.setStyles(styles);
        container.setNativeAd(ad);
    }

    public SetNativeAdRunnable(AdTemplateView container, i_2 nativeAd) {
        this.container = container;
        this.nativeAd = nativeAd;
    }
}
