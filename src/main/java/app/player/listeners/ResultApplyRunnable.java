/*
 * Pushes a fetched DemoResponse's JSON into the player activity's webBridge through renderData
 * with index 0. Any exception, including one caused by a null result, is printed and swallowed.
 */
package app.player.listeners;

import app.api.DemoResponse;
import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class ResultApplyRunnable implements Runnable {
    public final MusicPlayerViewActivity activity;
    public final DemoResponse result;

    public ResultApplyRunnable(MusicPlayerViewActivity activity, DemoResponse result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            activity.webBridge.renderData(0, result.json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
