/*
 * Holds the play queue for one MediaPlayerView and moves through it. playlist keeps the original
 * order and queue keeps the play order. currentIndex points into queue, or is -1 when nothing is
 * loaded, and startIndex points into playlist. reorder shuffles or re-sorts only the items after
 * the current one. moveIndex picks the next index from repeatMode, drives the player and notifies
 * the registered listeners.
 */
package app.player.playlist;

import androidx.annotation.NonNull;

import app.player.MediaPlayerView;
import app.player.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.callarel.myplayer.player.model.MediaModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class PlaylistManager {

    /**
     * Called in registration order by both notify methods; this class itself never adds or removes
     * entries.
     */
    public ArrayList<PlaylistListener> listeners = new ArrayList<>();
    public ArrayList<MediaModel> queue;
    public ArrayList<MediaModel> playlist;
    public int currentIndex;

    public int shuffleMode;

    public int repeatMode;

    @NonNull
    public MediaPlayerView player;


    public int startIndex;


    public PlaylistManager(@NonNull MediaPlayerView player) {
        this.player = player;

        // Installed on the player, so both a finished item and one that fails to load advance with
        // forcePlay false, leaving the choice to repeatMode.
        Player.Callback callback = new Player.Callback() {

            @Override
            public void onPlaybackCompleted() {
                moveIndex(1, false);
            }

            @Override
            public void loadItem() {
                // An item that cannot be loaded is passed over like one that ended.
                moveIndex(1, false);
            }
        };
        player.callback = callback;
    }


    public static void reorder(@NonNull ArrayList<MediaModel> playlist0, @NonNull ArrayList<MediaModel> queue0, int indexCurrent, boolean isShuffle, int startIndex) {
        // Only positions after indexCurrent change; the current item, the ones before it and the
        // queue length stay as they are.
        ArrayList<MediaModel> upcoming = new ArrayList<>();

        for (int j = indexCurrent + 1; j < queue0.size(); j++) {
            upcoming.add(queue0.get(j));
        }
        final HashMap<MediaModel, Integer> indexMap = new HashMap<>(queue0.size() - indexCurrent);
        final int size = playlist0.size();
        for (int i = 0; i < size; i++) {
            // items before the start index are ranked after the rest
            int value = (i < startIndex) ? i + size : i;
            indexMap.put(playlist0.get(i), value);
        }

        if (isShuffle) {
            Random random = new Random();

            ArrayList<MediaModel> upcomingShuffle = new ArrayList<>();
            int count = upcoming.size();
            // Each step draws one remaining item at random and removes it, so every upcoming item
            // appears exactly once.
            for (int k = 0; k < count; k++) {
                int index_random = random.nextInt(upcoming.size());
                upcomingShuffle.add(upcoming.get(index_random));
                upcoming.remove(index_random);
            }
            upcoming = upcomingShuffle;
        } else {
            //sort: take the original tracks and put them in queue
            Collections.sort(upcoming, new Comparator<MediaModel>() {
                @Override
                public int compare(MediaModel o1, MediaModel o2) {
                    try {
                        int first = indexMap.get(o1);
                        int second = indexMap.get(o2);
                        if (first > second) {
                            return 1;
                        } else if (first < second) {
                            return -1;
                        } else
                            return 0;
                    } catch (Exception e) {
                        // A model missing from the playlist has no rank; unboxing null throws
                        // here, and the pair is treated as equal.
                        return 0;
                    }
                }
            });
        }

        for (int i = indexCurrent + 1; i < queue0.size(); i++) {
            queue0.set(i, upcoming.get(i - indexCurrent - 1));
        }
        indexMap.clear();
    }


    public final void notifyCurrentChanged() {
        for (PlaylistListener listener : listeners) {
            listener.onCurrentChanged(this);
        }
    }

    public final void notifyQueueChanged() {
        for (PlaylistListener listener : listeners) {
            listener.onQueueChanged(this);
        }
    }


    public MediaModel getCurrentMediaModel() {
        if (queue == null || queue.size() == 0 || currentIndex == -1 || currentIndex < 0 || currentIndex >= queue.size())
            return null;
        else return queue.get(currentIndex);
    }


    public long getCurrentPosition() {
        // 0 unless playback is set to run and an ExoPlayer exists; otherwise the ExoPlayer
        // position in milliseconds.
        long current = (player.playWhenReady && null != player.player) ? player.player.getCurrentPosition() : 0;
        return current;
    }


    public int getPlayState() {
        int playState = player.state;
        if (playState == 0) {
            // state 0 stays only while the player reports isPlaying(), otherwise it becomes 2
            if (player.player != null && player.player.isPlaying()) {
                playState = 0;
            } else {
                playState = 2;
            }
        }
        return playState;
    }

    public long getDuration() {
        if (player.playWhenReady && null != player.player) {
            SimpleExoPlayer exoPlayer = player.player;
            // ExoPlayer returns C.TIME_UNSET while the duration is unknown.
            return exoPlayer.getDuration();
        }
        return 0;
    }

    @NonNull
    public ArrayList<MediaModel> getUpcomingPlaylist() {
        // Builds a new list on each call, so callers can change it without touching the queue.
        if (queue == null || queue.size() == 0)
            return new ArrayList<MediaModel>();

        if (currentIndex == -1)
            return new ArrayList<MediaModel>();

        ArrayList<MediaModel> queue = this.queue;
        ArrayList<MediaModel> upcoming = new ArrayList<>();
        for (int i = currentIndex + 1; i < queue.size(); i++) {
            upcoming.add(queue.get(i));
        }

        return upcoming;
    }


    public interface PlaylistListener {
        void onCurrentChanged(PlaylistManager manager);

        void onQueueChanged(PlaylistManager manager);
    }

    /**
     * @param index is relative to the current index
     */
    public final void moveIndex(int index, boolean forcePlay) {

        // With nothing loaded there is no item to move from, and listeners are not notified.
        if (currentIndex == -1) return;
        int previousIndex = currentIndex;
        boolean isPlay = false;
        int newValue = currentIndex + index;

        // Moving back from the first item stays at 0 instead of going negative.
        newValue = Math.max(0, newValue);
        currentIndex = newValue;

        if (forcePlay) {
            isPlay = true;
            if (queue == null) {
                currentIndex = -1;
            } else
                currentIndex = newValue % queue.size();

        } else {
            // A repeatMode other than 0, 1 or 2 keeps the clamped newValue without wrapping and
            // pauses.
            if (repeatMode == 0) {
                // past the end: keep the current item and pause
                if (newValue >= queue.size()) {
                    // Example: with 3 items, currentIndex 2 and index 1 give 3, which is past the
                    // end, so the index stays 2 and the player pauses.
                    currentIndex = previousIndex % queue.size();
                } else {
                    currentIndex = currentIndex % queue.size();
                    isPlay = true;
                }
            } else if (2 == repeatMode) {
                // replay the current item
                currentIndex = previousIndex;
                isPlay = true;
            } else if (1 == repeatMode) {
                // wrap around the queue
                currentIndex = newValue % queue.size();
                isPlay = true;
            }
        }


        if (isPlay) {
            player.currentMedia = getCurrentMediaModel();
            player.release();
            player.play();
        } else {
            player.pause();
        }

        // Listeners hear of both current and queue changes after every move, even when the player
        // only paused.
        notifyCurrentChanged();
        notifyQueueChanged();
    }
}
