// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import android.content.Context;

public class ClickContext {
    public Context context;
    public Pinger pinger;
    public UrlBuilder urlBuilder;
    public AdRequestInfo requestInfo;
    public AdResponseInfo responseInfo;
}
