package app.player;

/**
 * Implemented by MediaPlayerView; PlayerEventListener calls its Callback's onPlaybackCompleted
 * and PrepareMediaTask its loadItem.
 */
public interface Player {

    interface Callback {
        void onPlaybackCompleted();

        void loadItem();
    }

}
