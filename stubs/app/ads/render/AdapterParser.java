// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

import org.json.JSONObject;

public interface AdapterParser {
    MediationAdapter createAdapter(String name, JSONObject config) throws AdapterException;
}
