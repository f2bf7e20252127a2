/*
 * Shared listener instance that logs the message of the Audience Network initialization result at
 * debug level under the "FBAudienceNetwork" tag.
 */
package initListeners;

import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;

public final class AudienceInitListener implements AudienceNetworkAds.InitListener {
    public static final AudienceInitListener INSTANCE = new AudienceInitListener();

    @Override
    public final void onInitialized(AudienceNetworkAds.InitResult initResult) {
        Log.d("FBAudienceNetwork", initResult.getMessage());
    }
}
