/*
 * Task that adds an image view to the player's video container and, when a media model is given,
 * loads its album art into it with Picasso. A placeholder shows until the image arrives. With a
 * null model the view is added but stays empty.
 */
package app.player.listeners;

import android.widget.ImageView;

import com.callarel.myplayer.player.model.MediaModel;

import live.coconut.player.playerview.MusicPlayerViewActivity;

import musiccloud.hdd.com.R;

public final class LoadAlbumArtRunnable implements Runnable {

  public final MusicPlayerViewActivity activity;
  public final ImageView silentImage;
  public final MediaModel model;

  @Override
  public final void run() {
    // addView throws if the image view already has a parent, so each run needs a view that isn't
    // attached yet.
    activity.videoContainer.addView(silentImage);
    if (model != null) {
      com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.get().load(model.album);
      requestCreator.placeholder(R.drawable.music_placeholder);
      requestCreator.into(silentImage, null);
    }
  }

  public LoadAlbumArtRunnable(MusicPlayerViewActivity activity, ImageView silentImage, MediaModel model) {
    this.activity = activity;
    this.silentImage = silentImage;
    this.model = model;
  }
}
