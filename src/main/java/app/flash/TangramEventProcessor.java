/*
 * Handles virtual-view events by treating the action string of the event's view as a screen to
 * load through the activity's bridge.
 */
package app.flash;

import com.tmall.wireless.vaf.virtualview.event.EventData;
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor;

import live.coconut.react567.TangramActivity;

public class TangramEventProcessor implements IEventProcessor {

    public final TangramActivity activity;

    public TangramEventProcessor(TangramActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean process(EventData eventData) {
        // A null event, a view with no action, or an empty action returns false. True is returned
        // only after loadScreen has been called.
        if (eventData == null || eventData.mVB == null) {
            return false;
        }
        String action = eventData.mVB.getAction();
        if ( action != null && !action.equals("")) {
            activity.bridge.loadScreen(action);
            return true;
        }
        return false;
    }
}
