/*
 * Click handler that opens the sleep timer screen. It uses the player activity as the context, so
 * the new screen starts in that activity's task.
 */
package app.player.listeners;

import android.content.Intent;
import android.view.View;

import live.coconut.player.playerview.MusicPlayerViewActivity;
import live.coconut.sleeptimer.ui.SleepTimerActivity;

public final class SleepTimerClickListener implements View.OnClickListener {

  public final MusicPlayerViewActivity activity;

  @Override
  public final void onClick(View it) {
    Intent intent = new Intent(activity, SleepTimerActivity.class);
    activity.startActivity(intent);
  }

  public SleepTimerClickListener(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
