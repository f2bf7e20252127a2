// Stand-in for the Google Mobile Ads internal version parcel (zzazh); used only by the unused
// app/ads/render/CustomTabsAdRenderer. Holds nothing.
package com.google.android.gms.internal.ads;

public class zzazh {
    public zzazh(int a, int b, boolean c) {
    }
}
