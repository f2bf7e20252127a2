// Stand-in for the Google Mobile Ads internal parcel of native ad options (zzadz).
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.formats.NativeAdOptions;

public class zzadz {
    public zzadz(NativeAdOptions options) {
    }
}
