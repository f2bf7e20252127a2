/*
 * Runs on the main looper after a fetch succeeds. It stops the fragment's refresh indicator, then
 * passes 0 and the response JSON to the bridge's renderData.
 */
package app.tangram.fragment;

import app.api.DemoResponse;

import live.coconut.react567.main.TangramFragment;

import org.json.JSONException;

public class DataReadyRunnable implements Runnable {
    public final TangramFragment fragment;

    public final DemoResponse result;

    public DataReadyRunnable(TangramFragment fragment, DemoResponse demoResponse) {
        this.fragment = fragment;
        this.result = demoResponse;
    }

    @Override
    public void run() {
        // The indicator is stopped before rendering, so it still stops if renderData throws a
        // JSONException, which is only printed.
        this.fragment.refreshLayout.setRefreshing(false);
        try {
            this.fragment.bridge.renderData(0, this.result.json);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }
}
