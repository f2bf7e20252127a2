/*
 * Handles a virtual-view event by loading, through the fragment's bridge, the screen named in the
 * view's action. It returns true only when the event has a view whose action is non-null and
 * non-empty; every other case returns false and loads nothing.
 */
package app.tangram.fragment;

import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.event.EventData;
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor;

import live.coconut.react567.main.TangramFragment;

public class ActionEventProcessor implements IEventProcessor {
    public final TangramFragment fragment;

    public ActionEventProcessor(TangramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean process(EventData data) {
        if (data != null) {
            ViewBase viewBase = data.mVB;
            if (viewBase != null && viewBase.getAction() != null && !data.mVB.getAction().equals("")) {
                this.fragment.bridge.loadScreen(data.mVB.getAction());
                return true;
            }
        }
        return false;
    }
}
