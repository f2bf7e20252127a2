package app.player.listeners;

import android.view.View;

import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class ControlClickListener implements View.OnClickListener {

  public final MusicPlayerViewActivity activity;

  /**
   * Every tap reloads the configuration, so repeated taps each start a load.
   */
  @Override
  public final void onClick(View view) {
    activity.loadConfig();
  }

  public ControlClickListener(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
