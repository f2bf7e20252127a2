// Stand-in for the Google Mobile Ads native ad loader (com.google.android.gms.ads.AdLoader), with
// the two fields the app reads under their names in play-services-ads-lite 19.0.1: zzur = the
// context, zzabg = the loader built by app.ads.render.ai2.T4() (its U4 answers no fill).
package com.google.android.gms.ads;

import android.content.Context;

import app.ads.render.ai2;

/**
 * Has no Builder or loadAd(), unlike the library's AdLoader.
 */
public class AdLoader {
    public final Context zzur;
    public final ai2.Loader zzabg;

    public AdLoader(Context context, ai2.Loader loader) {
        this.zzur = context;
        this.zzabg = loader;
    }
}
