/*
 * Task that shows the activity's YouTube button when the media type is exactly "YOUTUBE" and hides
 * it for any other type. When the button isn't on screen, nothing changes.
 */
package app.player.listeners;

import android.view.View;

import live.coconut.player.playerview.MusicPlayerFullScreenActivity;

import musiccloud.hdd.com.R;

public final class FullScreenYoutubeButtonRunnable implements Runnable {

  public final MusicPlayerFullScreenActivity activity;
  public final String type;

  @Override
  public final void run() {
    View youtubeButton = activity.findViewById(R.id.btYb);
    // type must be non-null here, because calling equals on null throws.
    if (type.equals("YOUTUBE")) {
      if (youtubeButton != null) {
        youtubeButton.setVisibility(View.VISIBLE);
      }
    } else if (youtubeButton != null) {
      youtubeButton.setVisibility(View.GONE);
    }
  }

  public FullScreenYoutubeButtonRunnable(MusicPlayerFullScreenActivity activity, String type) {
    this.activity = activity;
    this.type = type;
  }
}
