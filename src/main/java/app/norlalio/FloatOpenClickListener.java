/*
 * Click handler for taps on the mini player itself: each tap is forwarded to the player's current
 * event listener as event 1, and nothing happens while no listener is set.
 */
package app.norlalio;

import android.view.View;

public final class FloatOpenClickListener implements View.OnClickListener {

    public final FloatMiniPlayer miniPlayer;

    public FloatOpenClickListener(FloatMiniPlayer miniPlayer) {
        this.miniPlayer = miniPlayer;
    }


    @Override
    public final void onClick(View view) {
        FloatEventListener eventListener = miniPlayer.eventListener;
        if (eventListener != null) {
            eventListener.onEvent(miniPlayer, 1);
        }
    }
}
