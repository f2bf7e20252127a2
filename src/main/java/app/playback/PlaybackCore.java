package app.playback;

import app.playback.monitor.PlaybackMonitor;
import app.player.playlist.PlaylistManager;

import com.callarel.myplayer.player.model.MediaModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import lib.player.core.media.events.DurationChangedEvent;
import lib.player.core.media.events.MetadataChangedEvent;
import lib.player.core.media.events.PlayerStateEvent;
import lib.player.core.media.events.QueueChangedEvent;

/**
 * Joins the playlist to its monitor: the core adds itself to the monitor's listeners, and the
 * monitor hands each change to the core's callback. The callback's default methods post the four
 * player events on the EventBus, so screens, the notification and the mini player see them.
 */
public class PlaybackCore {

    public PlaylistManager playlistManager;
    public PlaybackMonitor monitor;
    public Callback callback;

    public PlaybackCore(PlaylistManager playlistManager, PlaybackMonitor monitor) {
        this.playlistManager = playlistManager;
        this.monitor = monitor;
        monitor.listeners.add(this);
    }

    public interface Callback {
        default void onQueueChanged(ArrayList<MediaModel> queue) {
            EventBus.getDefault().post(new QueueChangedEvent(queue));
        }

        default void onPlayerStateChanged(int state, int repeatMode, int shuffleMode) {
            EventBus.getDefault().post(new PlayerStateEvent(state, repeatMode, shuffleMode));
        }

        default void onMetadataChanged(MediaModel media) {
            EventBus.getDefault().post(new MetadataChangedEvent(media));
        }

        default void onDurationChanged(long position, long duration) {
            EventBus.getDefault().post(new DurationChangedEvent(position, duration));
        }
    }
}
