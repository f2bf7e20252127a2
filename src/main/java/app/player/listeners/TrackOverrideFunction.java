/*
 * Kotlin callback that takes a chosen list index. When the item at that index is a TrackOption
 * with a format, it forces ExoPlayer's track selector onto that exact track. The list comes from
 * the constructor and the player from the PlaybackFacade singleton. An index past the end, a
 * missing player, or an item that is not a track makes the call a no-op, and it always returns
 * null.
 */
package app.player.listeners;

import app.player.control.PlaybackFacade;
import app.player.MediaPlayerView;
import app.player.Named;
import app.download.TrackOption;

import com.callarel.myplayer.player.service.MusicPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.coconut.player.playerview.MusicPlayerViewActivity;

public class TrackOverrideFunction implements kotlin.jvm.functions.Function1 {

    public final List items;

    public TrackOverrideFunction(MusicPlayerViewActivity activity, List items) {
        this.items = items;
    }

    @Override
    public Object invoke(Object value) {
        Integer index = (Integer) value;
        if (index < items.size()) {
            PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
            // Every item must be Named. The cast sits outside the try, so an item of another type
            // throws to the caller.
            Named item = (Named) items.get(index);
            MusicPlayer mp = facade.musicPlayer;
            if (mp != null) {
                MediaPlayerView mpv = mp.playback;
                try {
                    if (item instanceof TrackOption) {
                        TrackOption option = (TrackOption) item;
                        if (option.format != null) {
                            overrideTrack(mpv, option);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Builds a SelectionOverride for one track in one group of one renderer and applies it on top
     * of the selector's current parameters, so settings for other renderers are kept. For example,
     * renderer 1, group 0 and track 2 pins renderer 1 to track 2 of group 0.
     */
    private void overrideTrack(MediaPlayerView mpv, TrackOption option) {
        int rendererIndex = option.rendererIndex;
        DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(option.groupIndex, option.trackIndex);
        DefaultTrackSelector trackSelector = mpv.trackSelector;
        DefaultTrackSelector.ParametersBuilder params = trackSelector.buildUponParameters();
        // ExoPlayer applies the override only while the renderer's track groups equal this array,
        // so it is read from the option's mapped info.
        TrackGroupArray trackGroupArray = option.mappedInfo.getTrackGroups(rendererIndex);
        params.setSelectionOverride(rendererIndex, trackGroupArray, override);
        // The parameters are built only after the override is set, so they include the new
        // entry.
        DefaultTrackSelector.Parameters parameters = params.build();
        // The selector notifies its listener only when the parameters really changed
        trackSelector.setParameters(parameters);
    }
}
