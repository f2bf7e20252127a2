// Stand-in for the Google Mobile Ads ad listener (com.google.android.gms.ads.AdListener).
// Every callback does nothing unless overridden. onAdFailedToLoad(LoadAdError) hands the code on to
// onAdFailedToLoad(int), so a listener that overrides either one hears a failure once.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }
}
