package app.player.listeners;

import app.api.DemoResponse;
import live.coconut.player.playerview.MusicPlayerFullScreenActivity;

/**
 * Full-screen counterpart of ResultApplyRunnable, with the same load-and-log behaviour.
 */
public class FullScreenResultRunnable implements Runnable {
    public final MusicPlayerFullScreenActivity activity;
    public final DemoResponse result;

    public FullScreenResultRunnable(MusicPlayerFullScreenActivity activity, DemoResponse result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        // Exceptions from renderData are printed and swallowed, so a bad payload leaves the old
        // content.
        try {
            activity.webController.renderData(0, result.json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
