// Stand-in for a Google Mobile Ads internal: wrapper of an ad listener (shrunk name app.ads.render.wg2).
package app.ads.render;

import com.google.android.gms.ads.AdListener;

public class wg2 {
    final AdListener listener;

    public wg2(AdListener listener) {
        this.listener = listener;
    }
}
