/*
 * Floating mini player view that builds its content while being constructed. Its close button
 * reports event 0 and a tap anywhere else on the view reports event 1 to the listener set on the
 * container, and its video frame serves as the display area. It is subscribed to the default
 * EventBus only while attached to a window. While subscribed, metadata events set the title and
 * player state events show or hide the progress bar. release fades the view out over 150 ms and
 * then runs the base teardown of its float window entry.
 */
package app.norlalio;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.player.core.media.events.DurationChangedEvent;
import lib.player.core.media.events.MetadataChangedEvent;
import lib.player.core.media.events.PlayerStateEvent;
import lib.player.core.media.events.QueueChangedEvent;

import musiccloud.hdd.com.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatMiniPlayer extends FloatContainer {

    public ProgressBar progressBar;
    public TextView titleView;

    public FrameLayout videoContainer;
    public int videoWidth = 100;
    public int videoHeight = 100;
    public ImageView closeButton;


    public FloatMiniPlayer(@NonNull Context context, String key) {
        super(context, key);
    }

    /**
     * Runs from the FloatContainer constructor, before this class's field initializers run. The
     * view fields assigned here have no initializers, so they keep these values, but adding an
     * initializer to one of them would overwrite what is found here.
     */
    @Override
    public void initInflater() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the device screen on while this view is shown.
        setKeepScreenOn(true);
        inflater.inflate(R.layout.layout_float_mini_player, this);
        videoContainer = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progress);
        titleView = findViewById(R.id.title);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new FloatCloseClickListener(this));
        setOnClickListener(new FloatOpenClickListener(this));
    }

    @Override
    public ViewGroup getDisplayView() {
        return videoContainer;
    }

    /**
     * Registering here and unregistering on detach ties event delivery to the time the view is in
     * a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void release() {
        animate().cancel();
        // Both the end and the cancel of the fade lead to the base release, so an interrupted fade
        // still removes the window entry.
        animate().setDuration(150L).alpha(0.0F).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                FloatMiniPlayer.releaseAfterAnimationEnd(FloatMiniPlayer.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                FloatMiniPlayer.releaseAfterAnimationCancel(FloatMiniPlayer.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Gives the static helpers a way to reach FloatContainer.release, which this class's own
     * release overrides.
     */
    private void releaseSuper() {
        super.release();
    }

    /**
     * This helper and the next one run the same base release, one after the fade ends and one
     * after it is cancelled.
     */
    public static void releaseAfterAnimationEnd(FloatMiniPlayer player) {
        player.releaseSuper();
    }

    public static void releaseAfterAnimationCancel(FloatMiniPlayer player) {
        player.releaseSuper();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDurationChanged(DurationChangedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMetadataChangedEvent(MetadataChangedEvent event) {
        // A layout without a title view leaves titleView null, and the title update is then
        // skipped.
        if (titleView == null) {
            return;
        }
        titleView.setText(event.media.title);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerQueueChangedEvent(QueueChangedEvent event) {
    }

    /**
     * Runs on the main thread, where view changes are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateEvent(PlayerStateEvent event) {
        // Each state event sets keep-screen-on again.
        setKeepScreenOn(true);
        // Only state 2 shows the progress bar
        switch (event.state) {
            // State values outside 0 to 4 match no case and leave the bar's visibility as it was.
            case 0:
                progressBar.setVisibility(GONE);
                break;
            case 1:
                progressBar.setVisibility(GONE);
                break;
            case 2:
                progressBar.setVisibility(VISIBLE);
                break;
            case 3:
            case 4:
                progressBar.setVisibility(GONE);
                break;
        }
    }
}
