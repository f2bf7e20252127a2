// Stand-in for a Google Mobile Ads internal: the task that creates a native ad loader builder
// (shrunk name app.ads.render.ph2). b(...) returns an ai2 whose loader answers every load with no
// fill: the ad listener given through V0 hears onAdFailedToLoad (code 3) on the main looper.
package app.ads.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.internal.ads.zzadz;

public class ph2 {
    public ph2(hh2 broker, Context context, String adUnitId, va adapterCreator) {
    }

    public Object b(Context context, boolean unused) {
        return new NoFillBuilder();
    }

    private static final class NoFillBuilder implements ai2, ai2.Loader {
        private wg2 adListener;

        @Override
        public void s4(c5 listener) {
        }

        @Override
        public void V0(wg2 listener) {
            adListener = listener;
        }

        @Override
        public void Z4(zzadz options) {
        }

        @Override
        public ai2.Loader T4() {
            return this;
        }

        @Override
        public void U4(uj2 request) {
            final wg2 listener = adListener;
            if (listener == null || listener.listener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.listener.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL, "No fill."));
                }
            });
        }
    }
}
