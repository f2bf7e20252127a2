/*
 * Wraps the MoPub SDK's interstitial ads behind the AdNetworkInterface contract. setup initializes
 * the SDK once per process, load creates one MoPubInterstitial and reports load, failure and
 * opening through the Listener, and show displays it once it is ready. The mInterstitialAd field
 * holds the shared state: it is non-null from load until the ad fails, is shown, or cancel runs,
 * and while it is non-null a new load is refused. setListener must be called before load, because
 * the ad callbacks call the listener without a null check.
 */
package live.coconut.api.core.modules.support.admanager.implement;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import initListeners.MopubInitListener;

import live.coconut.api.core.modules.support.admanager.Config;

public class MoPubInterface extends AdNetworkInterface {

    /**
     * Current interstitial. Callbacks compare against it so that only the current instance can
     * clear it or notify the listener.
     */
    private MoPubInterstitial mInterstitialAd;
    private Listener mListener;

    @Override
    public void cancel() {
        // Removing the listener before destroy stops the discarded ad from calling back, then
        // clearing the field lets load start again.
        if (mInterstitialAd != null) {
            mInterstitialAd.setInterstitialAdListener(null);
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public Listener getListener() {
        return mListener;
    }

    @Override
    public boolean isLoading() {
        // True from load until the ad fails, is shown or is cancelled, so this also stays true
        // while a loaded ad waits to be shown.
        return mInterstitialAd != null;
    }

    public static String getNetworkCode() {
        return "mb";
    }

    @Override
    public boolean load(@NonNull Context context, @NonNull String adUnitId) {
        if (mInterstitialAd == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            mInterstitialAd = new MoPubInterstitial((Activity) context, adUnitId);
            mInterstitialAd.setInterstitialAdListener(new DefaultInterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    mListener.adNetworkLoaded(MoPubInterface.this, context);
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    // The failed ad is always destroyed, but only the current one clears the field
                    // and reports to the listener.
                    if (interstitial == mInterstitialAd) {
                        mInterstitialAd = null;
                        mListener.adNetworkFailedToLoad(MoPubInterface.this, errorCode.getIntCode(), context);
                    }
                    interstitial.destroy();
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (interstitial == mInterstitialAd) {
                        // Clearing the field on show frees the slot for the next load, while the
                        // shown ad stays alive until it is dismissed.
                        mInterstitialAd = null;
                        mListener.adNetworkOpened(MoPubInterface.this, context);
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Destruction of the dismissed ad is deferred 3000 ms on the main thread.
                    handler.postDelayed(interstitial::destroy, 3000);
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {

                }
            });

            mInterstitialAd.load();
            return true;
        }
        // False means an ad already exists, so no new request was made.
        return false;
    }

    @Override
    public boolean readyToUse() {
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    @Override
    public void setListener(@NonNull Listener adNetworkListener) {
        mListener = adNetworkListener;
    }

    @Override
    public void setup(@NonNull Context context,
                      @NonNull Config.OriginConfig.Unit.Network adNetwork) {
        // The SDK is initialized only once; later calls do nothing. The network's ad unit id seeds
        // the configuration, and SDK logging is switched off.
        if (!MoPub.isSdkInitialized()) {
            final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adNetwork.getAd_unit_id())
                    .withLogLevel(MoPubLog.LogLevel.NONE)
                    .build();
            MoPub.initializeSdk(context.getApplicationContext(), sdkConfiguration,
                                MopubInitListener.INSTANCE);
        }
    }

    @Override
    public boolean show(@NonNull Context context) {
        // Showing fails unless an ad exists and the SDK reports it loaded; a successful show then
        // triggers onInterstitialShown, which clears the field.
        if (readyToUse()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }
}
