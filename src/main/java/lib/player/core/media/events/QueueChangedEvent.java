package lib.player.core.media.events;

import com.callarel.myplayer.player.model.MediaModel;

import java.util.ArrayList;

/**
 * Posted on the EventBus when the items up next change.
 */
public class QueueChangedEvent {
    public final ArrayList<MediaModel> queue;

    public QueueChangedEvent(ArrayList<MediaModel> queue) {
        this.queue = queue;
    }
}
