package app.player.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import live.coconut.player.playerview.MusicPlayerFullScreenActivity;

import musiccloud.hdd.com.R;

/**
 * Shows the button only when type equals "YOUTUBE" exactly; a missing button is ignored.
 */
public final class FullScreenYoutubeButtonRunnable implements Runnable {

  public final MusicPlayerFullScreenActivity activity;
  public final String type;

  @Override
  public final void run() {
    AppCompatActivity musicPlayerFullScreenActivity = activity;
    String str = type;
    View youtubeButton = musicPlayerFullScreenActivity.findViewById(R.id.btYb);
    // type must not be null, and the match is case-sensitive.
    if (str.equals("YOUTUBE")) {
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
