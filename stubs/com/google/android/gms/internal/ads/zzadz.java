// Stand-in for the Google Mobile Ads internal parcel of native ad options (zzadz).
package com.google.android.gms.internal.ads;

import b.h.b.e.a.u.c;

public class zzadz {
    public zzadz(c options) {
    }
}
