/*
 * Full-screen player screen that mirrors and drives the shared PlaybackFacade singleton. onCreate
 * builds an immersive layout and, depending on the CCCONFIG preference AUDIO, either shows album
 * artwork or attaches the facade's player view to the video container. It then seeds the controls
 * from the facade's current state and registers on the EventBus, so later state, metadata and
 * duration events refresh them on the main thread. Buttons, seek-bar drags and double taps send
 * commands back to the facade, and a single tap fades the control overlay. A ScreenCardLoader is
 * created in onCreate, told of back, pause and resume, and released in onDestroy, where the player
 * view is detached and the bus unregistered.
 */
package live.coconut.player.playerview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ads.AdsConfig;
import app.tangram.loader.ScreenCardLoader;
import app.player.LinkOpener;
import app.player.listeners.FullScreenGestureListener;
import app.player.listeners.FullScreenPlayerCallback;
import app.player.listeners.FullScreenYoutubeButtonRunnable;
import app.player.listeners.FullScreenYoutubeClickListener;

import com.callarel.myplayer.player.act.BaseMusicActivity;
import com.callarel.myplayer.player.model.MediaModel;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import app.player.control.PlaybackFacade;
import lib.player.core.media.events.DurationChangedEvent;
import lib.player.core.media.events.MetadataChangedEvent;
import lib.player.core.media.events.PlayerStateEvent;
import lib.player.core.media.events.QueueChangedEvent;

import musiccloud.hdd.com.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MusicPlayerFullScreenActivity extends BaseMusicActivity implements View.OnClickListener {
    /**
     * Created in onCreate and nulled in onDestroy; the back, pause and resume hooks null-check it
     * before use.
     */
    public ScreenCardLoader webController;
    public final LinkOpener linkOpener = new LinkOpener(this);
    //Views
    public RelativeLayout visualContainer;
    public FrameLayout videoContainer;
    public ProgressBar loadingBar;
    public TextView titleView, subtitleView, startTimeView, endTimeView;
    public ImageView playButton, nextButton, previousButton, shuffleButton, repeatButton, closeButton;
    public SeekBar seekBar;
    public RelativeLayout rootContainer;
    /**
     * True while the user drags the seek bar; onPlayerDurationChanged returns early during that
     * time, so playback updates do not move the thumb under the finger.
     */
    public boolean seeking = false;

    /**
     * Used in audio mode in place of the video view, and called again on every metadata change so
     * the artwork follows the current track.
     */
    public void loadArtwork() {
        try {
            // Clearing first removes any earlier artwork view, so repeated calls leave exactly one
            // ImageView in the container.
            videoContainer.removeAllViews();
            ImageView artwork = new ImageView(this);
            artwork.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            artwork.setScaleType(ImageView.ScaleType.CENTER_CROP);
            videoContainer.addView(artwork);
            PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
            MediaModel current = facade.getCurrentMedia();
            // With no current media the image view stays empty; any exception raised in these
            // steps is swallowed.
            if (current != null) {
                Picasso.get()
                        .load(current.getAlbum())
                        .into(artwork, null);

            }
        } catch (Exception ignore) {

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSMessageEvent(AdsConfig event) {
        webController.loadScreenIfPresent(null);
    }

    @Override
    public void onBackPressed() {
        // Notifies the screen loader before the default back handling runs.
        if (webController != null)
            webController.loadScreenIfPresent("onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
        switch (view.getId()) {
            case R.id.btPlay:
                if (facade.isPlaying()) {
                    facade.pause();
                } else {
                    facade.play();
                }
                break;
            case R.id.btNext:
                facade.playNext();
                break;
            case R.id.btPrevious:
                facade.playPrevious();
                break;
            case R.id.btShuffle:
                // Any mode other than 1 (including 0) switches shuffle on, and 1 switches it off.
                if (facade.getShuffleMode() == 1) {
                    PlaybackFacade.Holder.INSTANCE.setShuffleMode(0);
                } else {
                    PlaybackFacade.Holder.INSTANCE.setShuffleMode(1);
                }
                break;
            case R.id.btRepeat:
                // cycles through the three repeat modes
                int repeat = PlaybackFacade.Holder.INSTANCE.getRepeatMode();
                // Worked case: from mode 2 the sum is 3, which wraps to 0, so taps go 0, 1, 2, 0.
                PlaybackFacade.Holder.INSTANCE.setRepeatMode((repeat + 1) % 3);
                break;
            case R.id.btClose:
                // Routing close through onBackPressed means the screen loader gets the same
                // "onBackPressed" notice as the hardware back key.
                onBackPressed();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_music_full_player);
        visualContainer = findViewById(R.id.visualView);
        visualContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        rootContainer = findViewById(R.id.container);
        videoContainer = findViewById(R.id.videoView);


        loadingBar = findViewById(R.id.progress);
        titleView = findViewById(R.id.tvTitle);
        subtitleView = findViewById(R.id.tvSubtitle);
        startTimeView = findViewById(R.id.tvTimeStart);
        endTimeView = findViewById(R.id.tvTimeEnd);

        seekBar = findViewById(R.id.sbDuration);

        playButton = findViewById(R.id.btPlay);
        nextButton = findViewById(R.id.btNext);
        previousButton = findViewById(R.id.btPrevious);
        shuffleButton = findViewById(R.id.btShuffle);
        repeatButton = findViewById(R.id.btRepeat);
        closeButton = findViewById(R.id.btClose);
        findViewById(R.id.btYb).setOnClickListener(new FullScreenYoutubeClickListener(this));
        // AUDIO equal to 1 selects artwork mode; a missing key defaults to 0, which hands the
        // container to the facade for video.
        if (getSharedPreferences("CCCONFIG", MODE_PRIVATE).getInt("AUDIO", 0) == 1) {
            loadArtwork();
        } else {
            PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
            facade.attachPlayerView(videoContainer);
        }

        // The control overlay starts fading out at once, so controls stay hidden until a single
        // tap brings them back.
        rootContainer.animate().alpha(0.0f).setDuration(350);
        seekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the labels here; progress is in milliseconds, so 125000
                // becomes 125 seconds and shows as "02:05".
                if (fromUser) {
                    startTimeView.setText(DateUtils.formatElapsedTime(progress / 1000));
                    endTimeView.setText(DateUtils.formatElapsedTime(seekBar.getMax() / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The seek is issued once, on release, rather than on every progress step of the
                // drag.
                PlaybackFacade.Holder.INSTANCE.seekTo(seekBar.getProgress());
            }
        });
        closeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        // These direct calls seed the UI from the facade's current values, because events only
        // start arriving after the bus registration below.
        onPlayerStateEvent(new PlayerStateEvent(PlaybackFacade.Holder.INSTANCE.getPlaybackState(),
                PlaybackFacade.Holder.INSTANCE.getRepeatMode(),
                PlaybackFacade.Holder.INSTANCE.getShuffleMode()));
        onPlayerMetadataChangedEvent(new MetadataChangedEvent(PlaybackFacade.Holder.INSTANCE.getCurrentMedia()));
        onPlayerDurationChanged(new DurationChangedEvent(PlaybackFacade.Holder.INSTANCE.getPosition(), PlaybackFacade.Holder.INSTANCE.getDuration()));
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on the left half rewinds 5 s (not past the start). A double tap on the
                // right half skips ahead 5 s.
                if (e.getX() < rootContainer.getWidth() / 2.0f) {
                    // Worked case: at position 3000 ms the target is max(0, -2000), so playback
                    // seeks to 0.
                    PlaybackFacade.Holder.INSTANCE.seekTo(Math.max(0, PlaybackFacade.Holder.INSTANCE.getPosition() - (5000)));
                } else {
                    // No upper clamp is applied here, so the value passed can exceed the duration.
                    PlaybackFacade.Holder.INSTANCE.seekTo(PlaybackFacade.Holder.INSTANCE.getPosition() + (5000));
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only an alpha of exactly 1.0 counts as shown, so a tap during a fade sends the
                // overlay back to fully visible.
                if (rootContainer.getAlpha() == 1.0f) {
                    rootContainer.animate().alpha(0.0f).setDuration(350);
                } else {
                    rootContainer.animate().alpha(1.0f).setDuration(350);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes the detector treat the down event as consumed, so the rest
                // of the gesture reaches it and taps can be recognised.
                return true;
            }

        });
        rootContainer.setOnTouchListener(new FullScreenGestureListener(gestureDetector));
        // Registered last, after all views exist, so main-thread handlers never see unset view
        // fields.
        EventBus.getDefault().register(this);
        webController = new ScreenCardLoader(this, null, null);
        HashMap<String, Object> params = new HashMap<>();
        params.put("screenId", "SCREEN.FULLMUSICPLAYER.REQUEST");
        // Requests the screen with this id from the loader's data source; the result is handed to
        // FullScreenPlayerCallback with this activity.
        webController.getOrCreateDataSource().execute(params, new FullScreenPlayerCallback(this));
    }

    @Override
    public void onDestroy() {
        videoContainer.setKeepScreenOn(false);
        // An exception at any step skips the rest of this block, including the facade detach.
        try {
            ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
            videoContainer.removeAllViewsInLayout();
            videoContainer = null;
            // Detaching tells the facade to stop rendering into this activity's container.
            PlaybackFacade.Holder.INSTANCE.attachPlayerView(null);
        } catch (Exception e) {
            //ignore
        }

        webController.release();
        webController = null;
        super.onDestroy();
        // Unregistering drops the bus's reference to the destroyed activity so no further events
        // reach it.
        EventBus.getDefault().unregister(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerQueueChangedEvent(QueueChangedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMetadataChangedEvent(MetadataChangedEvent event) {
        // A null event or media leaves the current title, subtitle and artwork untouched, which
        // also covers onCreate when nothing is loaded.
        if (event != null && event.media != null) {
            titleView.setText(event.media.getTitle());
            subtitleView.setText(event.media.getArtist());
            if (getSharedPreferences("CCCONFIG", MODE_PRIVATE).getInt("AUDIO", 0) == 1) {
                loadArtwork();
            }
            // The media tag must be a JSONObject; optString returns an empty string when
            // sourceType is absent.
            String sourceType = ((JSONObject) event.media.getTag()).optString("sourceType");
            try {
                // The runnable gets the source type and runs 100 ms later on this thread's looper.
                new Handler().postDelayed(new FullScreenYoutubeButtonRunnable(this, sourceType), 100);
            } catch (Exception ignore) {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateEvent(PlayerStateEvent event) {
        // Every state event keeps the screen on, whatever the state.
        videoContainer.setKeepScreenOn(true);
        // the loading indicator is visible only in state 2
        switch (event.state) {
            case 3:
            case 4:
            case 1:
                loadingBar.setVisibility(View.GONE);
                break;
            case 2:
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case 0:
                loadingBar.setVisibility(View.GONE);
                break;
        }
        // States 0 and 2 show the pause icon, and every other state shows the play icon.
        if (event.state == 0 || event.state == 2) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play));
        }
        // Values outside 0 to 2 leave the repeat button as it was; mode 2 alone switches to the
        // repeat-one icon.
        switch (event.repeatMode) {
            case 0:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(Color.GRAY);
                break;
            case 1:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                break;
            case 2:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                repeatButton.setColorFilter(getResources().getColor(R.color.colorAccent));

                break;
        }
        // Shuffle values other than 0 and 1 leave the tint unchanged.
        switch (event.shuffleMode) {
            case 1:
                shuffleButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                break;
            case 0:
                shuffleButton.setColorFilter(Color.GRAY);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDurationChanged(DurationChangedEvent event) {
        if (seeking) return;
        // Positions and durations are in milliseconds; a duration of 0 or less leaves the previous
        // bar and labels, and 65000 of 200000 shows "01:05" and "03:20".
        if (event.duration > 0) {
            seekBar.setMax((int) event.duration);
            seekBar.setProgress((int) event.position);
            startTimeView.setText(DateUtils.formatElapsedTime(event.position / 1000));
            endTimeView.setText(DateUtils.formatElapsedTime(event.duration / 1000));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause lifecycle step to the screen loader, if one exists.
        if (webController != null)
            webController.loadScreenIfPresent("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume lifecycle step to the screen loader, if one exists.
        if (webController != null)
            webController.loadScreenIfPresent("onResume");

    }

}
