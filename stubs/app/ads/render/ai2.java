// Stand-in for a Google Mobile Ads internal: the native ad loader builder (IAdLoaderBuilder, shrunk
// name app.ads.render.ai2), and the loader it builds (ai2.Loader, held as AdLoader.zzabg).
// The only implementation (in ph2) answers every load with no fill.
package app.ads.render;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzadz;

public interface ai2 {
    /** Built loader: U4 loads an ad for the request. */
    interface Loader {
        void U4(uj2 request) throws RemoteException;
    }

    /** Add the unified-native-ad listener. */
    void s4(c5 listener) throws RemoteException;

    /** Set the ad listener. */
    void V0(wg2 listener) throws RemoteException;

    /** Set the native ad options. */
    void Z4(zzadz options) throws RemoteException;

    /** Build. */
    Loader T4() throws RemoteException;
}
