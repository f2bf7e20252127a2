// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

public class AdapterHolder<A, C> {
    public final A adapter;
    public final C callback;
    public final String name;

    public AdapterHolder(A adapter, C callback, String name) {
        this.adapter = adapter;
        this.callback = callback;
        this.name = name;
    }
}
