/*
 * Playlist click handler that moves playback to the tapped entry and then scrolls the list back to
 * its top.
 */
package app.player.listeners;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.player.control.PlaybackFacade;
import live.coconut.player.playerview.MusicPlayerViewActivity;

public final class PlaylistItemClickListener implements BaseQuickAdapter.OnItemClickListener {

  public final MusicPlayerViewActivity activity;

  @Override
  public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    // Adapter position p is passed as queue position p + 1; for example, the first row (position
    // 0) moves to queue position 1.
    PlaybackFacade.Holder.INSTANCE.moveInQueue(position + 1);
    // Brings the top row back into view after the queue has moved.
    activity.recyclerView.scrollToPosition(0);
  }

  public PlaylistItemClickListener(MusicPlayerViewActivity activity) {
    this.activity = activity;
  }
}
