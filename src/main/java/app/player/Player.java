package app.player;

/**
 * Implemented by MediaPlayerView; PlayerEventListener casts its Callback to
 * PlaybackController.EndCallback.
 */
public interface Player {

    interface Callback {
    }

}
