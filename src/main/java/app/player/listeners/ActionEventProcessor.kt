/*
 * Handles virtual-view events. When the event's view carries a non-empty action, it dismisses the
 * controller's dialog, forwards the action to the controller's listener and reports the event as
 * handled.
 */
package app.player.listeners

import com.tmall.wireless.vaf.virtualview.event.EventData
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor

class ActionEventProcessor(private val controller: TangramController) : IEventProcessor {

    override fun process(eventData: EventData?): Boolean {
        // An empty or null action returns false, so the event is left unhandled.
        return if (eventData?.mVB!!.action != null && eventData?.mVB!!.action != "") {
            val action = eventData?.mVB!!.action
            controller.weakDialog.get()?.dismiss()
            if (controller.weakListener.get() != null) {
                controller.weakListener.get()?.onMessage(action)
            }
            true
        } else {
            false
        }
    }

}
