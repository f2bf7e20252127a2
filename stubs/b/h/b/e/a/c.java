// Stand-in for the Google Mobile Ads ad listener (AdListener, shrunk name b.h.b.e.a.c).
// Every callback does nothing unless overridden. onAdFailedToLoad(m) hands the code on to
// onAdFailedToLoad(int), so a listener that overrides either one hears a failure once.
package b.h.b.e.a;

public abstract class c {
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

    public void onAdFailedToLoad(m error) {
        onAdFailedToLoad(error.code);
    }
}
