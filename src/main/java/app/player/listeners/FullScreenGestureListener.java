/*
 * Touch listener that feeds every touch event to a GestureDetector. It reports the event as
 * consumed exactly when the detector handled it.
 */
package app.player.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class FullScreenGestureListener implements View.OnTouchListener {

  public final GestureDetector gestureDetector;

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }

  public FullScreenGestureListener(GestureDetector gestureDetector) {
    this.gestureDetector = gestureDetector;
  }
}
