package app.player;

import app.playback.PlaybackController;

import b.h.b.c.h1.g_2;
import b.h.b.c.j0;
import b.h.b.c.k0;
import b.h.b.c.t0;
import b.h.b.c.w;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Listen to events from the player..
 */
public class PlayerEventListener implements k0.b_2 {

    public final MediaPlayerView owner;

    public PlayerEventListener(MediaPlayerView playerView) {
        owner = playerView;
    }

    /**
     * State 3 attaches the view and starts playback if still active; a pause during loading stays
     * paused. State 4 casts callback, which must implement PlaybackController.EndCallback or a
     * ClassCastException follows.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: ready
        if (playbackState == 3) {
            owner.playWhenReady = true;
            owner.attachView();
            if(owner.isActive()&&owner.player!=null){
                owner.player.i(true);
            }
        }
        // 4: ended
        if (playbackState == 4) {
            ((PlaybackController.EndCallback) owner.callback).onEnded();
        }
    }

    @Override
    public void onPlayerError(w e) {
        // State 3 is not active, so noisy and focus events stop pausing or resuming it.
        owner.state = 3;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, g_2 trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onTimelineChanged(t0 timeline, int reason) {

    }

    @Override
    public void onTimelineChanged(t0 timeline, Object manifest, int reason) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(j0 playbackParameters) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
