// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import androidx.annotation.Nullable;

public interface ResultCallback {
    void onSuccess(@Nullable Object obj);

    void onFailure(Throwable error);
}
