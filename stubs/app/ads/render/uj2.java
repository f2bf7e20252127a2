// Stand-in for a Google Mobile Ads internal: a built ad request (shrunk name app.ads.render.uj2).
// Empty.
package app.ads.render;

public class uj2 {
    public uj2(sj2 builder) {
    }
}
