// Stand-in for the Google Mobile Ads native ad options (NativeAdOptions, shrunk name b.h.b.e.a.u.c)
// and its builder (c.a; a() builds). No options are held.
package b.h.b.e.a.u;

public class c {
    public static class a {
        public c a() {
            return new c();
        }
    }
}
