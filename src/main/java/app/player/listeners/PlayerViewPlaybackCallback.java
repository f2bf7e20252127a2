package app.player.listeners;

import android.os.Handler;

import app.api.DemoResponse;
import app.api.request.Callback;
import app.api.request.FetchResult;
import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class PlayerViewPlaybackCallback implements Callback<DemoResponse> {

  public final MusicPlayerViewActivity activity;

  /**
   * The view update is posted to the main looper so it runs on the main thread whatever thread
   * delivers the result.
   */
  @Override
  public final void onResult(DemoResponse fetchResult) {
    MusicPlayerViewActivity musicPlayerViewActivity = activity;
    // Any result other than a DemoResponse throws ClassCastException here.
    DemoResponse result = (DemoResponse) fetchResult;
    new Handler(musicPlayerViewActivity.getApplicationContext().getMainLooper())
        .post(new ResultApplyRunnable(musicPlayerViewActivity, result));
  }

  public PlayerViewPlaybackCallback(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
