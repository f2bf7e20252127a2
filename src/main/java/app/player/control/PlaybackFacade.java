/*
 * Gives callers one static entry point for playback. Each call forwards to the playlist manager,
 * player view or monitor reached through the current MusicPlayer. While musicPlayer is null, each
 * call does nothing or returns a neutral default: 0, 4, null or an empty list. Calls that change
 * the queue rewrite the manager's queue, playlist, currentIndex and startIndex directly, then
 * start the MediaPlayerView and notify the manager's listeners in that order.
 */
package app.player.control;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.playback.PlaybackCore;
import app.player.Loader;
import app.player.MediaPlayerView;
import app.player.playlist.PlaylistManager;
import app.playback.monitor.ExecutorStopTask;
import app.playback.monitor.PlaybackMonitor;
import app.sleeptimer.SleepTimer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.callarel.myplayer.player.model.MediaModel;
import com.callarel.myplayer.player.service.MusicPlayer;

import java.util.ArrayList;

public class PlaybackFacade {

    public Class<? extends Loader> playerClass;


    /**
     * Null until it is assigned from outside; every method checks it before use.
     */
    public MusicPlayer musicPlayer;


    public static class Holder {
        /**
         * Created when Holder is first touched, giving one shared facade.
         */
        public static PlaybackFacade INSTANCE = new PlaybackFacade();
    }


    public long getPosition() {
        return musicPlayer!=null?musicPlayer.controller.playlistManager.getCurrentPosition():0;
    }

    public int getPlaybackState() {
        // 4 while no music player is set
        return musicPlayer!=null?musicPlayer.controller.playlistManager.getPlayState():4;

    }


    public MediaModel getCurrentMedia() {
        return musicPlayer!=null?musicPlayer.controller.playlistManager.getCurrentMediaModel():null;

    }


    public long getDuration() {
        return musicPlayer!=null?musicPlayer.controller.playlistManager.getDuration():0;

    }

    public int getRepeatMode() {
        return musicPlayer!=null?musicPlayer.store.repeatMode:0;

    }

    public int getShuffleMode() {
        return musicPlayer!=null?musicPlayer.store.shuffleMode:0;

    }


    public SleepTimer getSleepTimer() {
        return musicPlayer!=null?musicPlayer.sleepTimer:null;

    }

    public ArrayList<MediaModel> getPlaylist() {
        return musicPlayer!=null?musicPlayer.store.getUpcomingPlaylist():new ArrayList<>();

    }


    public boolean isPlaying() {
        // True for states 0 and 2 as returned by getPlayState, false for any other state or with
        // no music player.
        return musicPlayer!=null?(musicPlayer.controller.playlistManager.getPlayState() == 2 || musicPlayer.controller.playlistManager.getPlayState() == 0):false;

    }


    public void playNext() {
        if (musicPlayer!=null)musicPlayer.controller.playlistManager.moveIndex(1, true);

    }


    public void play() {
        if (musicPlayer!=null) {
            musicPlayer.controller.playlistManager.player.play();
            // The monitor is started on every play call, not only when a playlist starts.
            musicPlayer.monitor.start();
        }
    }
    public void pause() {
        if (musicPlayer!=null)musicPlayer.controller.playlistManager.player.pause();
    }

    /**
     * moves the item at the given offset from the current one right behind it and plays it
     */
    public void moveInQueue(int offset) {
        if (musicPlayer!=null) {
            PlaylistManager manager = musicPlayer.store;
            // Example: currentIndex 2 and offset 3 move queue[5] to position 3, and moveIndex(1,
            // true) then plays it; a target past the end leaves the queue untouched.
            int target = manager.currentIndex + offset;
            if (target < manager.queue.size()) {
                MediaModel model = manager.queue.get(target);
                manager.queue.remove(target);
                manager.queue.add(manager.currentIndex + 1, model);
                manager.moveIndex(1, true);
            }
        }
    }


    /**
     * start to play playlist
     *
     * @param playlist  items to play
     * @param index     0 will play first item
     * @param isShuffle whether the rest of the queue is shuffled
     */
    public void startPlaylist(@NonNull ArrayList<MediaModel> playlist, int index, boolean isShuffle) {
        if (musicPlayer==null)return;

        if (playlist.size() == 0) return;
        PlaybackCore core = musicPlayer.controller;
        // An out-of-range index skips every queue change, yet the monitor below is still started.
        if (index >= 0 && index < playlist.size()) {
            PlaylistManager manager = core.playlistManager;
            if (manager.queue == null) {
                manager.queue = new ArrayList<>();
            }
            if (manager.playlist == null) {
                manager.playlist = new ArrayList<>();
            }
            manager.queue.clear();
            manager.playlist.clear();
            manager.currentIndex = -1;
            manager.shuffleMode = isShuffle ? 1 : 0;
            if (playlist.size() != 0) {
                // The manager keeps its own list of the items, so later changes to the caller's
                // list do not alter its original order.
                ArrayList<MediaModel> copy = new ArrayList<>(playlist.size());
                for (MediaModel item : playlist) {
                    copy.add(item);
                }
                manager.playlist = copy;
                manager.currentIndex = index;
                manager.startIndex = index;
                // the chosen item goes first, the others follow
                ArrayList<MediaModel> rest = new ArrayList<>(playlist.subList(0, playlist.size()));
                MediaModel first = rest.get(manager.currentIndex);
                manager.queue.add(first);
                rest.remove(manager.currentIndex);
                manager.queue.addAll(rest);
                // From here currentIndex points into the queue, while startIndex still points into
                // the playlist for reorder's ranking.
                manager.currentIndex = 0;
                PlaylistManager.reorder(manager.playlist, manager.queue, 0, isShuffle, manager.startIndex);
                MediaPlayerView view = manager.player;
                view.currentMedia = manager.getCurrentMediaModel();
                // currentMedia is set before release and play, the same order moveIndex uses when
                // it switches items.
                view.release();
                manager.player.play();
                manager.notifyCurrentChanged();
                manager.notifyQueueChanged();
            }
        }
        musicPlayer.monitor.start();
    }


    public void playPrevious() {
        if (musicPlayer != null) musicPlayer.controller.playlistManager.moveIndex(-1, true);
    }


    public void seekTo(long position) {
        if (musicPlayer != null) {
            // Seeks within the window that is currently playing; the position is in milliseconds,
            // as ExoPlayer's seekTo takes it.
            SimpleExoPlayer exoPlayer = musicPlayer.store.player.player;
            if (exoPlayer != null) {
                exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), position);
            }
        }
    }

    /**
     * attaches the player view to the given container; does nothing while no music player is set
     */
    public void attachPlayerView(ViewGroup container) {
        if (musicPlayer != null) {
            MediaPlayerView view = musicPlayer.controller.playlistManager.player;
            view.container = container;
            view.attachView();
        }

    }


    public void setRepeatMode(@NonNull int repeatMode) {
        // Read by that manager's moveIndex when an item ends or fails to load: 0 stops at the end,
        // 1 wraps around, 2 replays the current item.
        if (musicPlayer != null) musicPlayer.store.repeatMode = repeatMode;


    }

    public void setShuffleMode(@NonNull int shuffleMode) {
        if (musicPlayer != null) {
            PlaylistManager manager = musicPlayer.controller.playlistManager;
            int previousMode = manager.shuffleMode;
            manager.shuffleMode = shuffleMode;
            // Reordering only on a real change stops a repeated call from reshuffling; switching
            // back to 0 sorts the upcoming items into playlist order counted from startIndex.
            if (previousMode != shuffleMode) {
                PlaylistManager.reorder(manager.playlist, manager.queue, manager.currentIndex, 1 == shuffleMode, manager.startIndex);
                manager.notifyQueueChanged();
            }
        }
    }


    public void stopPlayback() {
        if (musicPlayer != null) {
            MediaPlayerView view = musicPlayer.store.player;
            // 4 is also the state getPlaybackState reports when there is no music player.
            view.state = 4;
            view.release();
            PlaybackMonitor monitor = musicPlayer.monitor;
            // Pending monitor work is dropped before the stop task is posted, so only that task
            // runs, 500 ms later.
            monitor.handler.removeCallbacksAndMessages(null);
            monitor.handler.postDelayed(new ExecutorStopTask(monitor), 500L);
        }
    }
}
