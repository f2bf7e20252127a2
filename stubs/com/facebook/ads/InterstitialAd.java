// Stand-in for Facebook Audience Network's InterstitialAd. It reports no fill: loadAd calls the
// listener's onError with AdError 1001 on the main looper; it is never loaded, so show() does
// nothing. Only a test's own call changes that, through the static test hooks below.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd implements Ad {
    /** A load configuration: the listener to answer. */
    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private InterstitialAdListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    // ---- Test hooks: unset by default; only a test sets them (and resets them after). ----
    /** How a load answers: NO_FILL (the default), FILL (loaded; show() displays it) or NONE (never answers). */
    public static final int NO_FILL = 0, FILL = 1, NONE = 2;
    public static int testAnswer = NO_FILL;
    /** "load <placement id>" and "show <placement id>" for each call, in order. */
    public static final List<String> testCalls = new ArrayList<>();

    private final String placementId;
    private boolean destroyed;
    private boolean loaded;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        final InterstitialAdListener listener = this.listener = config.listener;
        testCalls.add("load " + placementId);
        final int answer = testAnswer;
        if (listener == null || answer == NONE) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (answer == FILL) {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Always false here; the library's returns true once a loaded ad has expired.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    /** Displays a loaded ad: the listener hears onInterstitialDisplayed on the main looper. */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        testCalls.add("show " + placementId);
        // Only onInterstitialDisplayed is heard; onLoggingImpression and onInterstitialDismissed
        // never follow, as they would after a real display that the user closes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
