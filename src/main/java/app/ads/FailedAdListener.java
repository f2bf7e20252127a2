/*
 * Ad listener whose only reaction is to log a failed load's error at debug level under the tag
 * "Error".
 */
package app.ads;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class FailedAdListener extends AdListener {
    public FailedAdListener(AsyncTask<?, ?, ?> task) {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Log.d("Error", adError.toString());
    }
}
