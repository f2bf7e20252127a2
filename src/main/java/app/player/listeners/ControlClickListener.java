package app.player.listeners;

import android.view.View;

import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class ControlClickListener implements View.OnClickListener {

  public final MusicPlayerViewActivity activity;

  /**
   * Every tap toggles the controls, as a tap on the control overlay does.
   */
  @Override
  public final void onClick(View view) {
    activity.toggleOverlay();
  }

  public ControlClickListener(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
