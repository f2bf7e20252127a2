/*
 * Request callback for the player screen. It posts the result to the application's main looper,
 * where ResultApplyRunnable applies it to the activity, whatever thread delivered it.
 */
package app.player.listeners;

import android.os.Handler;

import app.api.DemoResponse;
import app.api.request.Callback;
import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class PlayerViewPlaybackCallback implements Callback<DemoResponse> {

  public final MusicPlayerViewActivity activity;

  @Override
  public final void onResult(DemoResponse result) {
    new Handler(activity.getApplicationContext().getMainLooper())
        .post(new ResultApplyRunnable(activity, result));
  }

  public PlayerViewPlaybackCallback(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
