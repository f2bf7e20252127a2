package app.player.listeners;

import live.coconut.player.playerview.MusicPlayerViewActivity;

/**
 * Runnable form of toggleOverlay(), for posting to a handler or view.
 */
public final class ActivityRefreshRunnable implements Runnable {
    public final MusicPlayerViewActivity activity;

    public ActivityRefreshRunnable(MusicPlayerViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.toggleOverlay();
    }
}
