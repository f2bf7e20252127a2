/*
 * Runs on the main thread after a successful fetch. It stops the activity's refresh indicator,
 * then passes the response JSON to the bridge's renderData with index 0.
 */
package app.flash;

import app.api.DemoResponse;
import live.coconut.react567.TangramActivity;

import org.json.JSONException;

public class ResultDeliveryRunnable implements Runnable {
    public final TangramActivity activity;
    public final DemoResponse result;

    public ResultDeliveryRunnable(TangramActivity activity, DemoResponse result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        // The indicator is stopped first, outside the try, so it clears even when rendering
        // throws.
        activity.refreshLayout.setRefreshing(false);
        try {
            activity.bridge.renderData(0, result.json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
