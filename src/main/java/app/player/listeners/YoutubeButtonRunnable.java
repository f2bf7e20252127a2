package app.player.listeners;

import android.view.View;

import live.coconut.player.playerview.MusicPlayerViewActivity;

import musiccloud.hdd.com.R;

/**
 * Task that shows the player screen's YouTube button when the media type is exactly "YOUTUBE" and
 * hides it for any other type. A screen without the button is left unchanged.
 */
public final class YoutubeButtonRunnable implements Runnable {

  public final MusicPlayerViewActivity activity;
  public final String type;

  @Override
  public final void run() {
    // The button is looked up at run time and may be absent, so both branches check it for null.
    View youtubeButton = activity.findViewById(R.id.btYb);
    // type must not be null.
    if (type.equals("YOUTUBE")) {
      if (youtubeButton != null) {
        youtubeButton.setVisibility(View.VISIBLE);
      }
    } else if (youtubeButton != null) {
      youtubeButton.setVisibility(View.GONE);
    }
  }

  public YoutubeButtonRunnable(MusicPlayerViewActivity activity, String type) {
    this.activity = activity;
    this.type = type;
  }
}
