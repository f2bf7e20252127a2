// Stand-in for the install referrer client implementation (shrunk name b.c.b.a.b_2).
// Its service reports the referrer from the Java system property "referrer.install" (Bundle key
// "install_referrer", with the longs "referrer_click_timestamp_seconds" and
// "install_begin_timestamp_seconds" from the properties "referrer.click_timestamp_seconds" and
// "referrer.install_begin_timestamp_seconds", default 0); with the property unset or empty it
// reports no referrer (an empty Bundle).
package b.c.b.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class b_2 extends a {
    /** The referrer service. */
    public static class ReferrerService {
        /** Install referrer details for the request (its "package_name" is not checked). */
        public Bundle c1(Bundle request) throws RemoteException {
            Bundle details = new Bundle();
            String referrer = System.getProperty("referrer.install");
            if (referrer != null && !referrer.isEmpty()) {
                details.putString("install_referrer", referrer);
                details.putLong("referrer_click_timestamp_seconds", Long.getLong("referrer.click_timestamp_seconds", 0L));
                details.putLong("install_begin_timestamp_seconds", Long.getLong("referrer.install_begin_timestamp_seconds", 0L));
            }
            return details;
        }
    }

    /** Client state: 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a_4;
    /** The app's context. */
    public final Context b_4;
    /** The service; null until connected. */
    public ReferrerService c;

    public b_2(Context context) {
        this.b_4 = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** isReady */
    public boolean a() {
        return a_4 == 2 && c != null;
    }

    @Override
    public void startConnection(final c listener) {
        a_4 = 1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                c = new ReferrerService();
                a_4 = 2;
                listener.a(0);
            }
        });
    }
}
