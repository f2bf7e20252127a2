// Stand-in for a Google Mobile Ads internal: converter of an ad request to what the loader takes
// (shrunk name app.ads.render.zg2). Here the request itself.
package app.ads.render;

import android.content.Context;

public class zg2 {
    public static uj2 a(Context context, uj2 request) {
        return request;
    }
}
