/*
 * Loads and displays native ads from two networks. loadNativeAd shows the ad already held in a
 * template's cachedNativeAd. Otherwise it runs an AsyncTask that assembles a loader in the
 * background, registers AdLoadedCallback for success and FailedAdListener for failure, and sends
 * one request; a loaded ad reaches the template later on the main thread. renderNativeAd requests
 * a Facebook Audience Network native ad for a layout that has none recorded in adsByLayout. On
 * load, it inflates the ad template, fills its text and click targets, and records the ad against
 * the layout.
 */
package app.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.render.ai2;
import app.ads.render.c5;
import app.ads.render.hh2;
import app.ads.render.ph2;
import app.ads.render.sh2;
import app.ads.render.sj2;
import app.ads.render.uj2;
import app.ads.render.va;
import app.ads.render.wg2;
import app.ads.render.zg2;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.zzadz;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import musiccloud.hdd.com.R;

public class NativeAdLoader {
    // native ads already rendered, keyed by the layout they were rendered into
    // (weak keys: a layout of a destroyed screen is dropped with it)
    public static WeakHashMap<NativeAdLayout, NativeAd> adsByLayout = new WeakHashMap<>();

    // Reuses the ad cached in the template, else loads a new one in the background
    public static void loadNativeAd(final Context context, String adOnClick, final AdTemplateView template) {
        // Both checks are needed: the holder itself may be null, or its get() may return null, and
        // either case falls through to a fresh load.
        if(template.cachedNativeAd!=null && template.cachedNativeAd.get()!=null){
            // Styles go in before the ad, the same order SetNativeAdRunnable uses for a freshly
            // loaded ad.
            template.setStyles(new NativeAdStyles());
            template.setNativeAd(template.cachedNativeAd.get());
        }
        else{


            // The loader is built off the main thread; doInBackground returns null on every path,
            // so onPostExecute has nothing to act on.
            final AsyncTask<Void, Void, Void> asyncLoader = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void[] params) {
                    // Throws NullPointerException with this message if context is null, before any
                    // loader object is created.
                    Preconditions.checkNotNull(context, "context cannot be null");
                    hh2 clientFactory = sh2.a.c;
                    va adapterCreator = new va();
                    // The result of b(context, false) is cast to ai2; every later builder call
                    // goes through it, and each of them may throw RemoteException.
                    ai2 builder = (ai2) new ph2(clientFactory, context, adOnClick, adapterCreator).b(context, false);
                    AdLoadedCallback loadedCallback = new AdLoadedCallback(context, template);
                    // Each builder step has its own try, so a failed step is only logged and the
                    // remaining steps still run.
                    try {
                        // AdLoadedCallback gets the template so the loaded ad can be shown there;
                        // it is wrapped in c5 before being passed to s4.
                        builder.s4(new c5(loadedCallback));
                    } catch (RemoteException e) {
                        Log.w("Ads", "Failed to add google native ad listener", e);
                    }
                    // Load failures are only logged, so a failed request leaves the template
                    // without an ad and nothing retries.
                    FailedAdListener failedListener = new FailedAdListener(this);
                    try {
                        builder.V0(new wg2(failedListener));
                    } catch (RemoteException e) {
                        Log.w("Ads", "Failed to set AdListener.", e);
                    }
                    // Default native ad options, built without changing any setting.
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
                    try {
                        builder.Z4(new zzadz(adOptions));
                    } catch (RemoteException e) {
                        Log.w("Ads", "Failed to specify native ad options", e);
                    }
                    // adLoader is only assigned inside the try, and the catch returns, so the
                    // request below never sees it unassigned.
                    AdLoader adLoader;
                    try {
                        adLoader = new AdLoader(context, builder.T4());
                    } catch (RemoteException e) {
                        Log.e("Ads", "Failed to build AdLoader.", e);
                        // Without a loader there is nothing to request.
                        return null;
                    }
                    sj2 requestBuilder = new sj2();
                    uj2 adRequest = new uj2(requestBuilder);
                    try {
                        // One request is sent per task run; getting another ad needs another call
                        // to loadNativeAd.
                        adLoader.zzabg.U4(zg2.a(adLoader.zzur, adRequest));
                    } catch (RemoteException e) {
                        Log.e("Ads", "Failed to load ad.", e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            };

            // AsyncTask.execute must be called on the main thread; loadNativeAd returns before any
            // ad arrives.
            asyncLoader.execute();


        }
    }

    /**
     * Renders a Facebook native ad into the given layout, once per layout.
     *
     * @param context     context used to inflate the ad view
     * @param placementId Audience Network placement id
     * @param adLayout    layout the ad is rendered into
     */
    public static void renderNativeAd(final Context context, String placementId, final NativeAdLayout adLayout) {

        // A layout with a recorded ad is left alone. The ad is only recorded in onAdLoaded, so
        // each call made while a load is still pending starts another request.
        if (adsByLayout.get(adLayout) == null) {
            // A new NativeAd per call; the listener below captures it and the layout, so the
            // callback knows what to check and where to render.
            final NativeAd nativeAd = new NativeAd(context, placementId);

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Nothing is recorded on error, so a later call for the same layout tries
                    // again.
                    Log.d("Error", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Ignore callbacks for any other ad
                    if (nativeAd == null || (nativeAd != ad)) {
                        return;
                    }

                    // Unregister nativeAd
                    nativeAd.unregisterView();

                    // Clear the layout before inflating the ad view
                    adLayout.removeAllViews();

                    LayoutInflater inflater = LayoutInflater.from(context);

                    // Inflated with adLayout as parent for its layout params but not attached
                    // (false), so the next line adds it exactly once.
                    ViewGroup adView = (ViewGroup) inflater.inflate(R.layout.fnt_ad_template_view, adLayout, false);
                    adLayout.addView(adView);

                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    // The AdChoices view is built for this ad and layout and put first in its
                    // container, which is emptied first so it holds only this view.
                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, adLayout);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Add the ad icon
                    MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

                    // These ids must exist in fnt_ad_template_view; a missing one makes
                    // findViewById return null and the setText calls below throw.
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // INVISIBLE rather than GONE keeps the button's space in the layout; its text
                    // is set either way.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Create a list of clickable views
                    List<View> clickableViews = new ArrayList<>();
                    // Only the title and the call-to-action button are passed as clickable views.
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Register the ad view for interaction
                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

                    // Recorded only after a successful render, so the check at the top skips this
                    // layout from then on, as long as the layout object is still reachable.
                    adsByLayout.put(adLayout, nativeAd);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                }
            };

            // Request an ad
            nativeAd.loadAd(
                    nativeAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build());


        }

    }

}
