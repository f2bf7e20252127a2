// Stand-in for a Google Mobile Ads internal: holder of the client-API broker (shrunk name
// app.ads.render.sh2), read as sh2.a.c.
package app.ads.render;

public class sh2 {
    public static final sh2 a = new sh2();

    public final hh2 c = new hh2();
}
