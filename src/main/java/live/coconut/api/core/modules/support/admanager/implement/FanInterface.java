/*
 * Wraps an Audience Network interstitial and waits one hour before loading again after a failure
 * that is not a network error. setup initialises the SDK unless it is already initialised. load
 * builds a new ad whose listener reports to mListener, clears the held ad when it is displayed or
 * fails, and records mRecentFailureTime on failures. While the wait is running, load asks for no
 * ad and instead reports a no-fill failure shortly afterwards. readyToUse requires a loaded ad
 * that is not invalidated, and cancel destroys the held ad.
 */
package live.coconut.api.core.modules.support.admanager.implement;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import initListeners.AudienceInitListener;
import live.coconut.api.core.modules.support.admanager.Config;

/**
 * Facebook广告接口
 */
public class FanInterface extends AdNetworkInterface {
    /**
     * Starting value of mRecentFailureTime and the value it is reset to; while the clock reads
     * more than an hour past this value, load is not held back.
     */
    private static final long DEFAULT_RECENT_FAILURE_TIME = 1578996378000L;
    private Listener mListener;
    private InterstitialAd mInterstitialAd;
    /**
     * Time in epoch milliseconds of the last failure that counts toward the one-hour wait.
     */
    private long mRecentFailureTime = DEFAULT_RECENT_FAILURE_TIME;

    @Override
    public void setup(@NonNull Context context, @NonNull Config.OriginConfig.Unit.Network network) {
        // The SDK is handed the application context, not whatever context was passed in.
        context = context.getApplicationContext();
        if(!AudienceNetworkAds.isInitialized(context))
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(AudienceInitListener.INSTANCE)
                    .initialize();
    }

    @Override
    public boolean isLoading() {
        // True whenever an ad is held, including one that has loaded and is waiting to be shown.
        return mInterstitialAd != null;
    }

    @Override
    public boolean load(@NonNull Context context, @NonNull String unitId) {
        // A valid held ad blocks a new load; an invalidated one falls through and is destroyed
        // below.
        if(mInterstitialAd != null && !mInterstitialAd.isAdInvalidated()) return false;

	    // Wait an hour after a failure before loading again
	    if(System.currentTimeMillis() - mRecentFailureTime < DateUtils.HOUR_IN_MILLIS){
		    // new Handler() binds to the calling thread's looper, so load must run on a thread
		    // that has one. The 50 ms delay delivers the failure after load has already returned
		    // false, so the caller sees the return value first.
		    Handler handler = new Handler();
		    handler.postDelayed(() -> mListener.adNetworkFailedToLoad(FanInterface.this, AdError.NO_FILL_ERROR_CODE, context), 50);
		    return false;
	    }

        // An invalidated ad held from before is destroyed before it is replaced.
        if (mInterstitialAd != null) mInterstitialAd.destroy();
        // The field is assigned before loading starts, so the identity checks in the callbacks
        // compare against this new ad.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = (mInterstitialAd = new InterstitialAd(context, unitId))
                .buildLoadAdConfig()
                .withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        if(ad != mInterstitialAd) return;
                        mInterstitialAd = null;
	                    // Resetting the failure time once an ad is displayed means the next load
	                    // is not held back.
	                    mRecentFailureTime = DEFAULT_RECENT_FAILURE_TIME;
                        mListener.adNetworkOpened(FanInterface.this, context);
                    }
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // The dismissed ad was already cleared from the field when it was
                        // displayed; here it is only destroyed 3 seconds later.
                        new Handler().postDelayed(ad::destroy, 3000);
                    }
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        if(ad == mInterstitialAd){
                            mInterstitialAd = null;
                            // Network errors do not start the wait, so the next load retries at
                            // once; for example, a no-fill at time t blocks loads until t plus 60
                            // minutes.
                            if(adError.getErrorCode() != AdError.NETWORK_ERROR_CODE) mRecentFailureTime = System.currentTimeMillis();
                            mListener.adNetworkFailedToLoad(FanInterface.this, adError.getErrorCode(), context);
                        }
                        // A failed ad is always destroyed, but it is reported only when it is
                        // still the held one.
                        ad.destroy();
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                        mListener.adNetworkLoaded(FanInterface.this, context);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                })
                .build();
        // Returns true once loadAd has been called; the outcome arrives through the listener.
        mInterstitialAd.loadAd(loadAdConfig);
        return true;
    }

    @Override
    public boolean readyToUse() {
        return mInterstitialAd != null && mInterstitialAd.isAdLoaded() && !mInterstitialAd.isAdInvalidated();
    }

    @Override
    public boolean show(@NonNull Context context){
        if(!readyToUse()) return false;
        // Showing does not clear the held ad; onInterstitialDisplayed clears it and reports the
        // open.
        mInterstitialAd.show();
        return true;
    }

    @Override
    public void cancel(){
        if(mInterstitialAd != null){
            // After destroy the field is cleared, so any later callback from this ad fails the
            // identity check.
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public void setListener(@NonNull Listener listener) {
        mListener = listener;
    }

    @Override
    public Listener getListener() {
        return mListener;
    }

    public static String getNetworkName() {
        return "pb";
    }
}
