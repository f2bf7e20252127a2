/*
 * Video size listener for a mini player. On each size change it copies the video width and height
 * from the float window registered under the player's key into the player. When no window is found
 * under that key, the stored values are left as they were.
 */
package app.norlalio;

import com.media.player.sdk.floatwindow.FloatWindowManager;
import app.permission.FloatVideoSizeListener;

public class NorlaLioListener implements FloatVideoSizeListener {
    public final FloatMiniPlayer owner;

    public NorlaLioListener(FloatMiniPlayer owner) {
        this.owner = owner;
    }


    @Override
    public void onVideoSizeChanged(int previousWidth, int previousHeight) {
        if (FloatWindowManager.get(owner.key) != null) {
            owner.videoWidth = FloatWindowManager.get(owner.key).getVideoWidth();
            owner.videoHeight = FloatWindowManager.get(owner.key).getVideoHeight();
        }
    }
}
