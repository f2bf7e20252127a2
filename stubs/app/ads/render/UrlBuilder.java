// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import java.util.List;

public interface UrlBuilder {
    List<String> buildUrls(AdRequestInfo requestInfo, AdResponseInfo responseInfo, boolean clicked, String clickSource, String clickToken, List<String> urls);
}
