package app.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Listen to events from the player..
 */
public class PlayerEventListener implements com.google.android.exoplayer2.Player.EventListener {

    public final MediaPlayerView owner;

    public PlayerEventListener(MediaPlayerView playerView) {
        owner = playerView;
    }

    /**
     * Ready attaches the view and starts playback if still active; a pause during loading stays
     * paused. Ended tells the callback that playback completed.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == com.google.android.exoplayer2.Player.STATE_READY) {
            owner.playWhenReady = true;
            owner.attachView();
            if(owner.isActive()&&owner.player!=null){
                owner.player.setPlayWhenReady(true);
            }
        }
        if (playbackState == com.google.android.exoplayer2.Player.STATE_ENDED) {
            owner.callback.onPlaybackCompleted();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // State 3 is not active, so noisy and focus events stop pausing or resuming it.
        owner.state = 3;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
