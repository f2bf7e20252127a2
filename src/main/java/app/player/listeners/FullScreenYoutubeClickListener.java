/*
 * Click handler that opens the current media's YouTube link through the activity's link opener.
 * With no current media, the tap does nothing.
 */
package app.player.listeners;

import android.view.View;

import com.callarel.myplayer.player.model.MediaModel;

import app.player.control.PlaybackFacade;
import live.coconut.player.playerview.MusicPlayerFullScreenActivity;

import org.json.JSONObject;

public final class FullScreenYoutubeClickListener implements View.OnClickListener {

  public final MusicPlayerFullScreenActivity activity;

  @Override
  public final void onClick(View view) {
    MediaModel currentMedia = PlaybackFacade.Holder.INSTANCE.getCurrentMedia();
    if (currentMedia != null) {
      // The media tag must be a JSONObject, or the cast throws. optString returns its default
      // instead of throwing when the youtubeLink key is absent.
      JSONObject metadata = (JSONObject) currentMedia.tag;
      String youtubeLink = metadata.optString("youtubeLink");
      activity.linkOpener.open(youtubeLink);
    }
  }

  public FullScreenYoutubeClickListener(MusicPlayerFullScreenActivity activity) {
    this.activity = activity;
  }
}
