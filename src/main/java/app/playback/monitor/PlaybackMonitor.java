/*
 * Watches a PlaylistManager and relays its changes to registered PlaybackCore callbacks. Queue
 * changes arrive through a listener the constructor adds to the manager. Everything else is found
 * by polling: start() schedules a task every 100 ms on a one-thread executor, and that task posts
 * the real work to the main looper. Each poll compares the player's values with the last-seen
 * fields and calls the matching notify method, which walks a copy of listeners and drops dead
 * entries.
 */
package app.playback.monitor;

import android.os.Handler;
import android.os.Looper;

import app.playback.PlaybackCore;
import app.player.playlist.PlaylistManager;

import com.callarel.myplayer.player.model.MediaModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlaybackMonitor {
    /**
     * Replaced by each start() call; ExecutorStopTask shuts it down and sets it back to null.
     */
    public ScheduledExecutorService executor;
    public PlaylistManager.PlaylistListener playerListener;

    public final Handler handler = new Handler();
    /**
     * May hold null entries or cores without a callback; the notify methods prune those on their
     * next pass.
     */
    public ArrayList<PlaybackCore> listeners = new ArrayList<>();

    public PlaylistManager player;
    /**
     * The -1 starting values mean the first poll reports player state and duration unless the
     * player itself returns -1 for every field.
     */
    public int lastShuffleMode = -1;
    public int lastRepeatMode = -1;
    public int lastPlayState = -1;
    public long lastPosition = -1L;
    public long lastDuration = -1L;

    /**
     * Compared by reference against the player's current model to detect track changes.
     */
    public MediaModel currentMedia = null;

    public PlaybackMonitor(PlaylistManager player) {
        playerListener = new PlaylistManager.PlaylistListener() {
            // Left empty: current-item changes are picked up by the polling task instead.
            @Override
            public void onCurrentChanged(PlaylistManager manager) {
            }

            @Override
            public void onQueueChanged(PlaylistManager manager) {
                PlaybackMonitor.this.notifyQueueChanged();
            }
        };

        this.player = player;
        // Registered here, so queue changes are relayed even if start() is never called; the
        // player must be non-null.
        this.player.listeners.add(playerListener);
    }

    public void start() {
        // Stopping the previous executor keeps repeated start() calls from leaving several polling
        // tasks, since shutdown cancels its periodic task.
        if (executor != null) {
            try {
                executor.shutdown();
                executor = null;
            } catch (Exception e) {
            }
        }

        executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Only the posting runs on the executor thread; player reads, field updates and
                // callbacks all run on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // All three fields are compared before notifying, so a tick with several
                        // changes sends one onPlayerStateChanged.
                        boolean playerStateChanged = false;
                        int shuffleMode = player.shuffleMode;
                        int repeatMode = player.repeatMode;
                        int playState = player.getPlayState();

                        if (shuffleMode != lastShuffleMode) {
                            lastShuffleMode = shuffleMode;
                            playerStateChanged = true;
                        }

                        if (repeatMode != lastRepeatMode) {
                            lastRepeatMode = repeatMode;
                            playerStateChanged = true;
                        }

                        if (playState != lastPlayState) {
                            lastPlayState = playState;
                            playerStateChanged = true;
                        }

                        if (playerStateChanged) {
                            notifyPlayerStateChanged();
                        }

                        MediaModel currentMedia = player.getCurrentMediaModel();

                        // A null model is ignored and the old one kept, so going to null and back
                        // to the same object sends no metadata change.
                        if (currentMedia != null) {
                            if (currentMedia != PlaybackMonitor.this.currentMedia) {
                                PlaybackMonitor.this.currentMedia = currentMedia;
                                notifyMetadataChanged();
                            }
                        }

                        long position = player.getCurrentPosition();
                        long duration = player.getDuration();
                        boolean durationChanged = false;

                        // Position alone sets the flag: 1500 ms becoming 1600 ms with duration
                        // unchanged still calls notifyDurationChanged, so it fires on every tick
                        // where position moved.
                        if (position != lastPosition) {
                            lastPosition = position;
                            durationChanged = true;
                        }

                        if (duration != lastDuration) {
                            lastDuration = duration;
                            durationChanged = true;
                        }

                        if (durationChanged) {
                            notifyDurationChanged();
                        }
                    }
                });
            }
        }, 0L, 100, TimeUnit.MILLISECONDS);
    }

    private void notifyQueueChanged() {
        // Iterating a copy lets entries be removed from the real list mid-loop without a
        // ConcurrentModificationException.
        ArrayList<PlaybackCore> listeners = new ArrayList(this.listeners);
        Iterator<PlaybackCore> i = listeners.iterator();

        while (i.hasNext()) {
            PlaybackCore childListener = i.next();

            if (childListener != null) {
                PlaybackCore.Callback callback = childListener.callback;

                if (callback != null) {
                    ArrayList<MediaModel> upcomingModels = this.player.getUpcomingPlaylist();
                    callback.onQueueChanged(upcomingModels);
                    continue;
                }
            }

            // Reached only when the entry is null or has no callback; remove drops its first
            // matching occurrence.
            this.listeners.remove(childListener);
        }
    }

    private void notifyPlayerStateChanged() {
        ArrayList<PlaybackCore> listeners = new ArrayList(this.listeners);
        Iterator<PlaybackCore> i = listeners.iterator();

        while (i.hasNext()) {
            PlaybackCore childListener = i.next();

            if (childListener != null) {
                PlaybackCore.Callback callback = childListener.callback;

                if (callback != null) {
                    // Values are read again from the player rather than taken from the poll that
                    // triggered the call.
                    int state = this.player.getPlayState();
                    int repeatMode = this.player.repeatMode;
                    int shuffleMode = this.player.shuffleMode;
                    callback.onPlayerStateChanged(state, repeatMode, shuffleMode);
                    continue;
                }
            }

            this.listeners.remove(childListener);
        }
    }

    private void notifyMetadataChanged() {
        ArrayList<PlaybackCore> listeners = new ArrayList(this.listeners);
        Iterator<PlaybackCore> i = listeners.iterator();

        while (i.hasNext()) {
            PlaybackCore childListener = i.next();

            if (childListener != null) {
                PlaybackCore.Callback callback = childListener.callback;

                if (callback != null) {
                    MediaModel media = this.player.getCurrentMediaModel();
                    callback.onMetadataChanged(media);
                    continue;
                }
            }

            this.listeners.remove(childListener);
        }
    }

    private void notifyDurationChanged() {
        ArrayList<PlaybackCore> listeners = new ArrayList(this.listeners);
        Iterator<PlaybackCore> i = listeners.iterator();

        while (i.hasNext()) {
            PlaybackCore childListener = i.next();

            if (childListener != null) {
                PlaybackCore.Callback callback = childListener.callback;

                if (callback != null) {
                    long position = this.player.getCurrentPosition();
                    long duration = this.player.getDuration();
                    callback.onDurationChanged(position, duration);
                    continue;
                }
            }

            this.listeners.remove(childListener);
        }
    }
}
