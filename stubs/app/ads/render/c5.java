// Stand-in for a Google Mobile Ads internal: wrapper of the unified-native-ad loaded-listener
// (shrunk name app.ads.render.c5). Never called back: nothing loads.
package app.ads.render;

import b.h.b.e.a.u.i_2;

public class c5 {
    final i_2.a listener;

    public c5(i_2.a listener) {
        this.listener = listener;
    }
}
