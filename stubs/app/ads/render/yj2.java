// Stand-in for a Google Mobile Ads internal: the interstitial's controller (shrunk name
// app.ads.render.yj2). It reports no fill: c(request) calls the listener's onAdFailedToLoad with
// code 3 on the main looper; e (the ad manager) stays null, so nothing is ever loading or ready.
package app.ads.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class yj2 {
    /** The remote ad manager: never created here. */
    public ii2 e;
    /** The ad unit id. */
    public String f;

    private AdListener listener;

    public yj2(Context context) {
    }

    /** Set the ad listener (null removes it). */
    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Load an ad: no fill, told to the listener present when the answer arrives. */
    public void c(uj2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener current = listener;
                if (current != null) {
                    current.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL, "No fill."));
                }
            }
        });
    }

    /** Check before a call on the ad manager: nothing to check, there is none. */
    public void d(String method) {
    }
}
