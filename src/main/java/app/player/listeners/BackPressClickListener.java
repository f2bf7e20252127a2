/*
 * Click handler that routes a tap to the player activity's back-press handling, so the button acts
 * like the system back key.
 */
package app.player.listeners;

import android.view.View;

import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class BackPressClickListener implements View.OnClickListener {

  public final MusicPlayerViewActivity activity;

  @Override
  public final void onClick(View it) {
    activity.onBackPressed();
  }

  public BackPressClickListener(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
