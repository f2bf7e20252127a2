package app.norlalio;

import lib.media.player.engine.floating.FloatRegistry;
import app.permission.FloatVideoSizeListener;

public class NorlaLioListener implements FloatVideoSizeListener {
    public final FloatMiniPlayer owner;

    public NorlaLioListener(FloatMiniPlayer owner) {
        this.owner = owner;
    }


    /**
     * Copies the registry player's current video size into the owner; the previous sizes are
     * unused, and with no entry the owner is unchanged.
     */
    @Override
    public void onVideoSizeChanged(int previousWidth, int previousHeight) {
        if (FloatRegistry.find(owner.key) != null) {
            owner.videoWidth = FloatRegistry.find(owner.key).getVideoWidth();
            owner.videoHeight = FloatRegistry.find(owner.key).getVideoHeight();
        }
    }
}
