/*
 * Receives a loaded Google unified native ad and hands it to an ad template view through
 * SetNativeAdRunnable, unless the ad's activity is already gone.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoadedCallback implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    public final Context context;
    public final AdTemplateView adContainer;

    @Override
    public final void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        // An ad that arrives after its activity is destroyed is released instead of shown; any
        // other context goes on to display.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            ad.destroy();
        } else {
            // Posting to the main looper means the template view is only touched on the UI thread,
            // whatever thread this callback runs on.
            new Handler(Looper.getMainLooper()).post(new SetNativeAdRunnable(adContainer, ad));
        }
    }

    public AdLoadedCallback(Context context, AdTemplateView adContainer) {
        this.context = context;
        this.adContainer = adContainer;
    }
}
