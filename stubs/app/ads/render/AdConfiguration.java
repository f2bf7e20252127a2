// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import android.os.Bundle;

public class AdConfiguration {
    public final AdRequestParams request;
    public final Bundle extras;

    AdConfiguration(AdRequestParams request, Bundle extras) {
        this.request = request;
        this.extras = extras;
    }

    public static class Builder {
        public AdRequestParams request;
        public Bundle extras;

        public AdConfiguration build() {
            return new AdConfiguration(request, extras);
        }
    }
}
