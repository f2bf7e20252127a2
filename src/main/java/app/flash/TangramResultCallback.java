/*
 * Receives a fetch result, casts it to DemoResponse, and posts the follow-up work to the main
 * looper. On error only the refresh indicator stops; otherwise ResultDeliveryRunnable renders the
 * response. Any other FetchResult type throws ClassCastException at the cast.
 */
package app.flash;

import android.content.Context;
import android.os.Handler;

import app.api.DemoResponse;
import app.api.request.Callback;
import app.api.request.FetchResult;

import live.coconut.react567.TangramActivity;

public final class TangramResultCallback implements Callback {
    public final TangramActivity activity;

    public TangramResultCallback(TangramActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(FetchResult data) {
        DemoResponse response = (DemoResponse) data;
        // The application context is used only to reach the main looper, so the UI work runs on
        // the main thread whichever thread calls onResult.
        Context context = activity.getApplicationContext();
        Runnable runnable;
        if (response.error != null) {
            runnable = new RefreshStopRunnable(activity);
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable = new ResultDeliveryRunnable(activity, response);
            new Handler(context.getMainLooper()).post(runnable);
        }
    }
}
