/*
 * Binds MediaModel items to track rows: title and artist fill the two text views, Glide loads the
 * album value into the artwork view, and the accessory frame is registered as a child click target
 * for the adapter's child-click listener.
 */
package live.coconut.player.playerview;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.callarel.myplayer.player.model.MediaModel;

import java.util.List;

import musiccloud.hdd.com.R;

public class BaseAdapter extends BaseQuickAdapter {

    public BaseAdapter(List data) {
        super(R.layout.layout_track_item, data);
    }


    @Override
    public void convert(BaseViewHolder helper, Object item) {
        // Every item must be a MediaModel; any other type throws ClassCastException here.
        MediaModel model = (MediaModel) item;
        helper.addOnClickListener(R.id.accessoryFrameView);
        helper.setText(R.id.tvTitle, model.getTitle());
        helper.setText(R.id.tvSubtitle, model.getArtist());

        ImageView imageView = helper.itemView.findViewById(R.id.ivArtwork);


        RequestManager requestManager = Glide.with(imageView);

        requestManager.load(model.getAlbum()).into(imageView);
    }

}
