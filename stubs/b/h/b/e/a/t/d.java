// Stand-in for the Google Mobile Ads interstitial (InterstitialAd, shrunk name b.h.b.e.a.t.d);
// a_4 is its controller, which never loads an ad (no fill).
package b.h.b.e.a.t;

import android.content.Context;

import app.ads.render.yj2;

public class d {
    public final yj2 a_4;

    public d(Context context) {
        this.a_4 = new yj2(context);
    }
}
