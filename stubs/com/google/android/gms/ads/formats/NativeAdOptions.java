// Stand-in for the Google Mobile Ads native ad options
// (com.google.android.gms.ads.formats.NativeAdOptions) and its Builder. No options are held.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    /**
     * This Builder has no setters, unlike the library's.
     */
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
