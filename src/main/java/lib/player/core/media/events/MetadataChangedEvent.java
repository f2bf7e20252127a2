package lib.player.core.media.events;

import com.callarel.myplayer.player.model.MediaModel;

/**
 * Posted on the EventBus when the current media changes; media is null when nothing is current.
 */
public class MetadataChangedEvent {
    public final MediaModel media;

    public MetadataChangedEvent(MediaModel media) {
        this.media = media;
    }
}
