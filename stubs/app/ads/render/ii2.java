// Stand-in for a Google Mobile Ads internal: the interstitial's remote ad manager (IAdManager, shrunk
// name app.ads.render.ii2). The stand-in interstitial (yj2) never has one.
package app.ads.render;

import android.os.RemoteException;

public interface ii2 {
    /** isLoading */
    boolean i() throws RemoteException;

    /** isReady */
    boolean l() throws RemoteException;

    void showInterstitial() throws RemoteException;
}
