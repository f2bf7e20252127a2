package app.player;

import android.graphics.Matrix;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.video.VideoListener;

/**
 * Listens for changes in the size of a video being rendered by the player.
 */
public class VideoSizeListener implements VideoListener {

    public final MediaPlayerView owner;

    public VideoSizeListener(MediaPlayerView playerView) {
        owner = playerView;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        TextureView textureView = owner.textureView;
        if(textureView != null
                && textureView.getParent()!=null ){
            int vw = ((ViewGroup) owner.textureView.getParent()).getWidth();
            int vh = ((ViewGroup) owner.textureView.getParent()).getHeight();

            // Example: a 1080x1920 parent with 1920x1080 video gives ratio 0.5625 and scaledHeight
            // 607.5. That is below 1920, so width stays 1080, the scale is (1, 0.316) and the y
            // offset is (1920-607.5)/2 = 656.25.
            float ratio = (float) height / width;
            float viewHeight = vh;
            float viewWidth = vw;
            float scaledHeight = viewWidth * ratio;
            float scaledWidth;
            if (viewHeight > scaledHeight){
                scaledWidth = viewWidth;
            }else {
                scaledWidth = viewHeight / ratio;
                scaledHeight = viewHeight;
            }
            // Fit the video inside the parent and center it
            float pivotPointX = (viewWidth - scaledWidth) / 2;
            float pivotPointY = (viewHeight - scaledHeight) / 2;

            Matrix matrix = new Matrix();
            owner.textureView.getTransform(matrix);
            matrix.setScale(scaledWidth / viewWidth, scaledHeight / viewHeight);
            matrix.postTranslate(pivotPointX, pivotPointY);
            owner.textureView.setTransform(matrix);
        }
    }

    @Override
    public void onRenderedFirstFrame() {

    }
}
