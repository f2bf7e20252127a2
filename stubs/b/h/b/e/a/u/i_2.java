// Stand-in for the Google Mobile Ads unified native ad (UnifiedNativeAd, shrunk name b.h.b.e.a.u.i_2)
// and its loaded-listener (i_2.a). The stand-ins never load one.
package b.h.b.e.a.u;

public abstract class i_2 {
    /** On-loaded listener. */
    public interface a {
        void h(i_2 ad);
    }

    /** Destroy. */
    public abstract void a();
}
