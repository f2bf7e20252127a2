/*
 * Click handler that lists the selectable video and audio tracks of the current player and shows
 * them in a list dialog. It walks the mapped track info of the player's track selector renderer by
 * renderer and builds a TrackOption for each track that has a format. It then collects their
 * titles and gives both lists to an ItemSelectFunction backed by a TrackOverrideFunction, which
 * handles the chosen entry. With no music player, no player or no mapped info, the list stays
 * empty and no dialog appears.
 */
package app.player.listeners;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.callarel.myplayer.player.service.MusicPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.player.control.PlaybackFacade;
import app.player.Named;
import app.player.MediaPlayerView;
import app.download.TrackOption;
import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class TrackSelectClickListener implements View.OnClickListener {

  public final MusicPlayerViewActivity activity;

  @Override
  public final void onClick(View it) {
    MusicPlayer musicPlayer = PlaybackFacade.Holder.INSTANCE.musicPlayer;
    List tracks;
    // Without a music player there are no tracks, and the size check below then skips the dialog.
    if (musicPlayer == null) {
      tracks = Collections.emptyList();
    } else {
      MediaPlayerView playerView = musicPlayer.playback;
      ArrayList trackOptions = new ArrayList<>();
      // The mapped info is null until the track selector has mapped tracks for the current media.
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo = playerView.trackSelector.getCurrentMappedTrackInfo();
      if (playerView.player != null && mappedTrackInfo != null) {
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
          TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
          SimpleExoPlayer player = playerView.player;
          // The renderer type decides whether this renderer's tracks are offered, and it is also
          // passed on to each option.
          int trackType = player.getRendererType(rendererIndex);
          // Only video and audio tracks are offered
          if (trackType == C.TRACK_TYPE_VIDEO || trackType == C.TRACK_TYPE_AUDIO) {
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
              // Tracks in a group are added from last index to first, so each group appears
              // reversed; for example, a group of 3 adds indices 2, 1, 0.
              for (int trackIndex = trackGroups.get(groupIndex).length - 1; trackIndex >= 0; trackIndex--) {
                TrackOption option = new TrackOption(mappedTrackInfo, rendererIndex, groupIndex, trackIndex, trackType, playerView.trackNameProvider);
                // Only options that have a format enter the list, so list indices always point at
                // usable tracks.
                if (option.format != null) {
                  trackOptions.add(option);
                }
              }
            }
          }
        }
      }
      tracks = trackOptions;
    }

    // Titles are gathered in the same order as tracks, so a dialog index selects the matching
    // track.
    ArrayList trackTitles = new ArrayList<>();
    // Every entry must implement Named, or the unchecked cast fails during iteration.
    for (Named track : (List<Named>) tracks) {
      trackTitles.add(track.getTitle());
    }

    // An empty track list shows no dialog.
    if (tracks.size() != 0) {
      TrackOverrideFunction overrideFunction = new TrackOverrideFunction(activity, tracks);
      // A new dialog is built on every click.
      MaterialDialog dialog = new MaterialDialog(activity, ModalDialog.INSTANCE);
      ItemSelectFunction onItemSelected = new ItemSelectFunction(trackTitles, overrideFunction);
      // When the dialog already has a plain list adapter, its items are replaced and refreshed.
      // Any other adapter type is rejected with IllegalStateException.
      if (DialogListExtKt.getListAdapter(dialog) != null) {
        Log.w("MaterialDialogs", "Prefer calling updateListItems(...) over listItems(...) again.");
        RecyclerView.Adapter recyclerViewAdapter = DialogListExtKt.getListAdapter(dialog);
        if (!(recyclerViewAdapter instanceof PlainListDialogAdapter)) {
          throw new IllegalStateException("updateListItems(...) can't be used before you've created a plain list dialog."
              .toString());
        }

        PlainListDialogAdapter listAdapter = (PlainListDialogAdapter) recyclerViewAdapter;
        listAdapter.replaceItems(trackTitles, onItemSelected);
        listAdapter.notifyDataSetChanged();
      } else {
        // Otherwise a new plain list adapter holding the titles is installed, with the selection
        // function as its click handler.
        DialogListExtKt.customListAdapter(dialog, new PlainListDialogAdapter(dialog, trackTitles, null, true, onItemSelected), null);
      }

      dialog.show();
    }
  }

  public TrackSelectClickListener(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
