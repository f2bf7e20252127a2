// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import java.util.ArrayList;
import java.util.List;

public class AdResponseInfo {
    public List<String> trackingUrls = new ArrayList<>();
}
