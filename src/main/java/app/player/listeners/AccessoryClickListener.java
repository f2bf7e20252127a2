/*
 * Item-child click handler for a list in the player screen. A click on an item's accessory frame
 * calls the activity's openItemMore with that item's position. Clicks on other child views are
 * ignored.
 */
package app.player.listeners;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import live.coconut.player.playerview.MusicPlayerViewActivity;

import musiccloud.hdd.com.R;

public final class AccessoryClickListener implements BaseQuickAdapter.OnItemChildClickListener {

    public final MusicPlayerViewActivity activity;

    @Override
    public final void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.accessoryFrameView) {
            activity.openItemMore(position);
        }

    }

    public AccessoryClickListener(MusicPlayerViewActivity activity) {
        this.activity = activity;
    }
}
