/*
 * Request callback for the full-screen player. Whatever thread delivers the result, it posts the
 * work to the application's main looper, where FullScreenResultRunnable applies the result to the
 * activity.
 */
package app.player.listeners;

import android.os.Handler;

import app.api.DemoResponse;
import app.api.request.Callback;
import live.coconut.player.playerview.MusicPlayerFullScreenActivity;

public final class FullScreenPlayerCallback implements Callback<DemoResponse> {

  public final MusicPlayerFullScreenActivity activity;

  @Override
  public final void onResult(DemoResponse result) {
    new Handler(activity.getApplicationContext().getMainLooper())
        .post(new FullScreenResultRunnable(activity, result));
  }

  public FullScreenPlayerCallback(MusicPlayerFullScreenActivity activity) {
    this.activity = activity;
  }
}
