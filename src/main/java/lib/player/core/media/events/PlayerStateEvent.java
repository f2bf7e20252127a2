package lib.player.core.media.events;

/**
 * Posted on the EventBus when the play state (0 playing, 1 paused, 2 loading, 3 error, 4 stopped),
 * the repeat mode or the shuffle mode changes.
 */
public class PlayerStateEvent {
    public final int state;
    public final int repeatMode;
    public final int shuffleMode;

    public PlayerStateEvent(int state, int repeatMode, int shuffleMode) {
        this.state = state;
        this.repeatMode = repeatMode;
        this.shuffleMode = shuffleMode;
    }
}
