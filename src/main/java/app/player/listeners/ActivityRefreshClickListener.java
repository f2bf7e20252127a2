package app.player.listeners;

import android.view.View;

import live.coconut.player.playerview.MusicPlayerViewActivity;

/**
 * Calls toggleOverlay() on the activity when the attached view is clicked.
 */
public final class ActivityRefreshClickListener implements View.OnClickListener {
    public final MusicPlayerViewActivity activity;

    public ActivityRefreshClickListener(MusicPlayerViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.toggleOverlay();
    }

}
