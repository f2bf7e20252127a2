// Stand-in for a Google Mobile Ads internal: wrapper of an ad listener (shrunk name app.ads.render.wg2).
package app.ads.render;

import b.h.b.e.a.c;

public class wg2 {
    final c listener;

    public wg2(c listener) {
        this.listener = listener;
    }
}
