// Stand-in for the Google Mobile Ads native ad loader (AdLoader, shrunk name b.h.b.e.a.d):
// a = context, b = the loader built by app.ads.render.ai2.T4() (its U4 answers no fill).
package b.h.b.e.a;

import android.content.Context;

import app.ads.render.ai2;

public class d {
    public final Context a;
    public final ai2.Loader b;

    public d(Context context, ai2.Loader loader) {
        this.a = context;
        this.b = loader;
    }
}
