/*
 * Links the player's seek bar to playback. While the user drags, it updates the time labels and
 * keeps the activity's isUserSeeking flag set. On release it seeks the shared PlaybackFacade.
 */
package app.player.listeners;

import android.text.format.DateUtils;
import android.widget.SeekBar;

import app.player.control.PlaybackFacade;

import live.coconut.player.playerview.MusicPlayerViewActivity;

public class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MusicPlayerViewActivity activity;


    public PlayerSeekBarListener(MusicPlayerViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags refresh the labels. Progress is in milliseconds and divided by 1000 for
        // formatElapsedTime, so 83500 shows 01:23.
        if (fromUser) {
            activity.timeStartView.setText(DateUtils.formatElapsedTime(progress / 1000));
            activity.timeEndView.setText(DateUtils.formatElapsedTime(seekBar.getMax() / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.isUserSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking only on release gives one seek per drag instead of one per progress step.
        activity.isUserSeeking = false;
        PlaybackFacade.Holder.INSTANCE.seekTo(seekBar.getProgress());
    }
}
