// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

public class AdDescriptor {
    public final AdRequestInfo requestInfo;
    public final AdResponseInfo responseInfo;
    public final Object extra;

    public AdDescriptor(AdRequestInfo requestInfo, AdResponseInfo responseInfo, Object extra) {
        this.requestInfo = requestInfo;
        this.responseInfo = responseInfo;
        this.extra = extra;
    }
}
