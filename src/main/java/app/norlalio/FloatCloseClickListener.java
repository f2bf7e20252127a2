/*
 * Click handler for the mini player's close button: it forwards each tap to the player's current
 * event listener as event 0, and does nothing while no listener is set.
 */
package app.norlalio;

import android.view.View;

public final class FloatCloseClickListener implements View.OnClickListener {

    public final FloatMiniPlayer miniPlayer;

    public FloatCloseClickListener(FloatMiniPlayer miniPlayer) {
        this.miniPlayer = miniPlayer;
    }


    @Override
    public final void onClick(View view) {
        FloatEventListener eventListener = miniPlayer.eventListener;
        if (eventListener != null) {
            eventListener.onEvent(miniPlayer, 0);
        }
    }
}
