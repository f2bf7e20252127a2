package lib.player.core.media.events;

/**
 * Posted on the EventBus when the position or the duration (both in ms) of the current media
 * changes.
 */
public class DurationChangedEvent {
    public final long position;
    public final long duration;

    public DurationChangedEvent(long position, long duration) {
        this.position = position;
        this.duration = duration;
    }
}
