/*
 * Runs the player screen: a list whose single header holds the player controls, the video area and
 * optional rows for an overlay-permission prompt and a native ad, with the playlist below it. The
 * screen follows the shared PlaybackFacade through four EventBus handlers on the main thread
 * (state, metadata, queue, duration). onResume and onPlayerReady read the same values from the
 * facade and feed them through those handlers, so the views catch up with changes made while the
 * screen was away. Control clicks are sent to the facade, while lifecycle hooks, "more" menus and
 * activity results pass strings to webBridge. Each handler returns early while the views it
 * touches are still null, and onDestroy detaches the video container and unregisters from the bus.
 */
package live.coconut.player.playerview;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdTemplateView;
import app.player.LinkOpener;
import app.core.callback.MessageCallback;
import app.tangram.loader.ScreenCardLoader;
import app.player.listeners.AccessoryClickListener;
import app.player.listeners.ActivityRefreshClickListener;
import app.player.listeners.ActivityRefreshRunnable;
import app.player.listeners.BackPressClickListener;
import app.player.listeners.ControlClickListener;
import app.player.listeners.FinishActivityCallback;
import app.player.listeners.LoadAdmobAdRunnable;
import app.player.listeners.LoadAlbumArtRunnable;
import app.player.listeners.LoadFacebookAdRunnable;
import app.player.listeners.OverlayPermissionClickListener;
import app.player.listeners.PlayerSeekBarListener;
import app.player.listeners.PlayerViewPlaybackCallback;
import app.player.listeners.PlaylistItemClickListener;
import app.player.listeners.SleepTimerClickListener;
import app.player.listeners.TrackSelectClickListener;
import app.player.listeners.ViewYoutubeClickListener;
import app.player.listeners.YoutubeButtonRunnable;
import ads.AdsConfig;

import com.callarel.myplayer.player.act.BaseMusicActivity;
import com.callarel.myplayer.player.model.MediaModel;
import com.facebook.ads.NativeAdLayout;
import com.thefuntasty.hauler.HaulerView;

import java.util.ArrayList;

import lib.common.util.collection.Helpers;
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

public class MusicPlayerViewActivity extends BaseMusicActivity implements View.OnClickListener, MessageCallback {
    /**
     * Created in onCreate and released and set to null in onDestroy. It receives screen ids and
     * messages from onMessage, the "more" openers, activity results and lifecycle hooks, and
     * onBackPressed, onPause and onResume check it for null first.
     */
    public ScreenCardLoader webBridge;
    /**
     * While true, onPlayerDurationChanged leaves the seek bar and time labels untouched, so
     * playback position updates do not pull the thumb away from a drag in progress.
     */
    public boolean isUserSeeking = false;
    /**
     * Inflated only on API 23 and above when overlay permission is missing, otherwise null;
     * onResume detaches it once the permission is granted.
     */
    public LinearLayout floatHelperLayout;
    /**
     * Hosts the player's video surface or the album-art image; it is handed to the facade in
     * onResume and for non-audio media, and set to null in onDestroy.
     */
    public FrameLayout videoContainer;
    public RecyclerView recyclerView;
    public RelativeLayout controlOverlay;
    public ProgressBar progressBar;
    public TextView titleView;
    public TextView subTitleView;
    public TextView timeStartView;
    public TextView timeEndView;
    public SeekBar seekBar;
    public ImageButton playButton;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public ImageButton repeatButton;
    public ImageButton shuffleButton;
    public ImageButton fullScreenButton;
    public ImageView closeImage;
    public ImageView moreImage;
    public ImageButton settingButton;
    public ImageView timerImage;
    public BaseAdapter adapter;
    public HaulerView haulerView;
    public AdTemplateView adView;
    /**
     * Shared by the queue debounce and the delayed ad load, so the
     * removeCallbacksAndMessages(null) calls in onCreate clear any pending work of both kinds.
     */
    public Handler handler = new Handler();
    public final LinkOpener linkOpener = new LinkOpener(this);
    /**
     * Latest playlist from the last QueueChangedEvent; queueUpdater reads it when it runs, so only
     * the newest list reaches the adapter.
     */
    public ArrayList<MediaModel> queue = null;
    /**
     * Kept as a single instance so onPlayerQueueChangedEvent can cancel a pending post: three
     * queue events within 100 ms end in one setNewData call with the last queue.
     */
    public Runnable queueUpdater = new Runnable() {
        @Override
        public void run() {
            adapter.setNewData(queue);
        }
    };

    @Override
    public void onMessage(String message) {
        // The message is passed to webBridge unchanged.
        webBridge.loadScreen(message);
    }

    @Override
    public void onPermissionResult(boolean isGranted) {

    }

    /**
     * Pushes the facade's current state, metadata, queue and position through the event handlers,
     * in the same order as the end of onResume. It does nothing while the facade has no
     * musicPlayer, and an exception skips the remaining handlers without crashing.
     */
    @Override
    public void onPlayerReady() {
        try {
            PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
            if (facade.musicPlayer == null) return;
            onPlayerStateEvent(new PlayerStateEvent(facade.getPlaybackState(), PlaybackFacade.Holder.INSTANCE.getRepeatMode(), PlaybackFacade.Holder.INSTANCE.getShuffleMode()));
            onPlayerMetadataChangedEvent(new MetadataChangedEvent(PlaybackFacade.Holder.INSTANCE.getCurrentMedia()));
            onPlayerQueueChangedEvent(new QueueChangedEvent(PlaybackFacade.Holder.INSTANCE.getPlaylist()));
            onPlayerDurationChanged(new DurationChangedEvent(PlaybackFacade.Holder.INSTANCE.getPosition(), PlaybackFacade.Holder.INSTANCE.getDuration()));
        } catch (Exception ignored) {
        }
    }

    /**
     * pos indexes the facade playlist directly, not the adapter rows, and is not range-checked
     * here. media.tag must be a JSONObject or the cast throws, and optString does not throw on a
     * missing key, so loadScreen runs whenever media is found.
     */
    public final void openItemMore(int pos) {
        MediaModel media = PlaybackFacade.Holder.INSTANCE.getPlaylist().get(pos);
        if (media == null) return;
        String menuId = ((JSONObject) media.tag).optString("playerMoreQuery");
        webBridge.loadScreen(menuId);
    }

    /**
     * An alpha of exactly 0 counts as hidden, so a toggle during a fade-out (alpha between 0 and
     * 1) starts another fade-out rather than a fade-in.
     */
    public final void toggleOverlay() {
        if (controlOverlay.getAlpha() == 0) {
            // The view is made visible before fading in; otherwise a view left GONE by an earlier
            // fade-out would animate unseen.
            controlOverlay.setVisibility(View.VISIBLE);
            // ViewPropertyAnimator keeps the last listener across animations, so this empty
            // listener replaces the fade-out listener; without it the fade-in's end would set the
            // overlay to GONE again.
            controlOverlay.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        } else {
            controlOverlay.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Going GONE only once alpha reaches 0 keeps the fade visible and stops the
                    // hidden overlay from taking touches.
                    controlOverlay.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            }).start();
        }
    }

    /**
     * Same lookup as openItemMore, but for the media the facade reports as current; with nothing
     * current it does nothing.
     */
    public final void openCurrentMore() {
        MediaModel media = PlaybackFacade.Holder.INSTANCE.getCurrentMedia();
        if (media == null) return;
        String menuId = ((JSONObject) media.tag).optString("playerMoreQuery");
        webBridge.loadScreen(menuId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2723 is handled, and its MESSAGE extra is forwarded to webBridge; a
        // result without data is ignored, and other codes go to the superclass only.
        if (requestCode == 2723) {
            if (data == null) return;
            String message = data.getStringExtra("MESSAGE");
            webBridge.loadScreen(message);
        }
    }

    @Override
    public void onBackPressed() {
        // webBridge is told about the back press before the default handling runs.
        if (webBridge != null) webBridge.loadScreenIfPresent("onBackPressed");
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Switching on R.id values needs them to be compile-time constants. Ids not listed here,
        // including views with their own listeners, are ignored.
        switch (id) {
            case R.id.btFullScreen:
                startActivity(new Intent(this, MusicPlayerFullScreenActivity.class));
                break;
            case R.id.more:
                openCurrentMore();
                break;
            case R.id.btNext:
                PlaybackFacade.Holder.INSTANCE.playNext();
                break;
            case R.id.btPrev:
                PlaybackFacade.Holder.INSTANCE.playPrevious();
                break;
            case R.id.btRepeat:
                PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
                // Cycles the mode 0 → 1 → 2 → 0; for example mode 2 gives (2 + 1) % 3 = 0. The
                // button is not redrawn here, because onPlayerStateEvent repaints it from the mode
                // the facade reports.
                facade.setRepeatMode((facade.getRepeatMode() + 1) % 3);
                break;

            case R.id.btShuffle:
                // A mode of 1 turns shuffle off, and any other value turns it to 1.
                if (PlaybackFacade.Holder.INSTANCE.getShuffleMode() == 1) {
                    PlaybackFacade.Holder.INSTANCE.setShuffleMode(0);
                } else {
                    PlaybackFacade.Holder.INSTANCE.setShuffleMode(1);
                }
                break;
            case R.id.btPlay:
                // The facade's isPlaying decides the action, not the icon currently shown.
                if (PlaybackFacade.Holder.INSTANCE.isPlaying()) PlaybackFacade.Holder.INSTANCE.pause();
                else PlaybackFacade.Holder.INSTANCE.play();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen slides up from the bottom edge over 250 ms.
        Slide transition = new Slide();
        transition.setSlideEdge(Gravity.BOTTOM);
        transition.setDuration(250);
        getWindow().setEnterTransition(transition);

        setContentView(R.layout.activity_player_view);

        // The loader is built with this activity and two nulls. Its data source is then asked for
        // the screen id shown, and the result is handed to PlayerViewPlaybackCallback.
        this.webBridge = new ScreenCardLoader(this, null, null);
        this.webBridge.getOrCreateDataSource().execute(Helpers.mapOf("screenId", "SCREEN.MUSICPLAYER.REQUEST")
                , new PlayerViewPlaybackCallback(this));

        haulerView = findViewById(R.id.haulerView);
        haulerView.setKeepScreenOn(true);
        // A drag that dismisses the hauler view is handled by FinishActivityCallback, which is
        // given this activity.
        haulerView.setOnDragDismissedListener(new FinishActivityCallback(this));

        recyclerView = findViewById(R.id.rvRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; rows arrive through queueUpdater after the first queue event.
        adapter = new BaseAdapter(new ArrayList<>());

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new PlaylistItemClickListener(this));
        adapter.setOnItemChildClickListener(new AccessoryClickListener(this));

        // The player layout is inflated without a parent and wrapped in a vertical LinearLayout,
        // so optional rows can stack below it. The whole stack becomes the adapter header and
        // scrolls with the playlist.
        View headerView = View.inflate(this, R.layout.player_view, null);
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        headerView.findViewById(R.id.btYb).setOnClickListener(new ViewYoutubeClickListener(this));


        // Settings.canDrawOverlays exists only from API 23, so older devices never get the prompt
        // row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                floatHelperLayout = (LinearLayout) View.inflate(this, R.layout.layout_float_helper, null);
                headerLayout.addView(floatHelperLayout);
                floatHelperLayout.setOnClickListener(new OverlayPermissionClickListener(this));
            }
        }

        SharedPreferences preferences = getSharedPreferences("CCCONFIG", MODE_PRIVATE);
        // "ADMOB" and "FAN" select an ad container; any other value, including the default, adds
        // no ad row. Each ad load is deferred 200 ms on the shared handler, after clearing
        // whatever that handler had pending.
        String nativeAdsNet = preferences.getString("NATIVE_ADS_NET", "NO");
        if (nativeAdsNet.equals("ADMOB")) {
            adView = new AdTemplateView(this, R.layout.gnt_small_template_view);
            headerLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new LoadAdmobAdRunnable(this, preferences), 200);
        } else if (nativeAdsNet.equals("FAN")) {
            NativeAdLayout nativeAdLayout = new NativeAdLayout(this);
            headerLayout.addView(nativeAdLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new LoadFacebookAdRunnable(this, preferences, nativeAdLayout), 200);
        }

        // Set after every optional row has been added, so the header is complete when it is
        // attached.
        adapter.setHeaderView(headerLayout);

        // These views live in the inflated header, not the content view, so they are looked up
        // through headerView.
        controlOverlay = headerView.findViewById(R.id.controlOverlay);
        videoContainer = headerView.findViewById(R.id.videoView);
        progressBar = headerView.findViewById(R.id.progress);
        titleView = headerView.findViewById(R.id.title);
        subTitleView = headerView.findViewById(R.id.subTitle);
        timeStartView = headerView.findViewById(R.id.tvTimeStart);
        timeEndView = headerView.findViewById(R.id.tvTimeEnd);
        seekBar = headerView.findViewById(R.id.sbDuration);
        playButton = headerView.findViewById(R.id.btPlay);
        nextButton = headerView.findViewById(R.id.btNext);
        prevButton = headerView.findViewById(R.id.btPrev);
        shuffleButton = headerView.findViewById(R.id.btShuffle);
        fullScreenButton = headerView.findViewById(R.id.btFullScreen);
        repeatButton = headerView.findViewById(R.id.btRepeat);
        closeImage = headerView.findViewById(R.id.close);
        moreImage = headerView.findViewById(R.id.more);
        settingButton = headerView.findViewById(R.id.btSetting);
        timerImage = headerView.findViewById(R.id.btTimer);


        closeImage.setOnClickListener(new BackPressClickListener(this));
        settingButton.setOnClickListener(new TrackSelectClickListener(this));
        timerImage.setOnClickListener(new SleepTimerClickListener(this));

        controlOverlay.setOnClickListener(new ActivityRefreshClickListener(this));
        videoContainer.setOnClickListener(new ControlClickListener(this));
        videoContainer.setKeepScreenOn(true);
        // The overlay starts fully visible. The refresh is posted on a fresh Handler, not the
        // shared one, so the removeCallbacksAndMessages calls above cannot cancel it.
        controlOverlay.setAlpha(1);
        new Handler().postDelayed(new ActivityRefreshRunnable(this), 250);

        // The progress track and thumb are both tinted with the accent colour, and SRC_IN keeps
        // their shapes.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
        // These buttons go through onClick; close, settings, timer, overlay and video area each
        // got their own listener objects above.
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        moreImage.setOnClickListener(this);

        // Registered last, after all header views are assigned.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Detaches the video container from its parent and empties it. The native ad is destroyed
        // only for the ADMOB path, where adView is set. Any exception is swallowed so webBridge is
        // still released below.
        try {
            ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
            videoContainer.removeAllViewsInLayout();
            videoContainer = null;
            if (adView != null)
                adView.nativeAd.destroy();

        } catch (Exception ignored) {
        }
        webBridge.release();
        webBridge = null;
        // Clears the container handed to the facade in onResume or for video media.
        PlaybackFacade.Holder.INSTANCE.attachPlayerView(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any AdsConfig posted on the bus triggers webBridge with a null argument; the event's
     * contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSMessageEvent(AdsConfig event) {
        webBridge.loadScreenIfPresent(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // webBridge is told of the pause after the superclass handles it.
        if (webBridge != null) webBridge.loadScreenIfPresent("onPause");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDurationChanged(DurationChangedEvent event) {
        // The seek bar is null until onCreate has looked it up.
        if (seekBar == null) return;
        final long progress = event.position;
        final long duration = event.duration;
        if (!isUserSeeking && duration > 0) {
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) progress);
            timeStartView.setText(DateUtils.formatElapsedTime(progress / 1000));
            timeEndView.setText(DateUtils.formatElapsedTime(duration / 1000));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMetadataChangedEvent(MetadataChangedEvent event) {
        // titleView is null until onCreate finishes, so an early event is dropped.
        if (titleView == null) return;
        MediaModel media = event.media;
        // Nothing is current (for example after the playlist ends): the views keep their content.
        if (media == null) return;
        if (media != null) {
            // The activity title follows the media title as well as the header text.
            setTitle(media.title);
            titleView.setText(media.title);
            subTitleView.setText(media.artist);
        }
        // The YouTube button is updated 100 ms later by YoutubeButtonRunnable, using the tag's
        // sourceType. A failure to post is ignored.
        String sourceType = ((JSONObject) media.tag).optString("sourceType");
        try {
            new Handler().postDelayed(new YoutubeButtonRunnable(this, sourceType), 100);

        } catch (Exception ignored) {
        }
        // The isAudio flag from the tag decides between album art and video.
        boolean isAudio = ((JSONObject) media.tag).optBoolean("isAudio");
        try {
            if (isAudio) {
                // For audio, the container is emptied and the facade is detached from it. The new
                // ImageView is not added here; it goes to LoadAlbumArtRunnable, which runs 100 ms
                // later.
                videoContainer.removeAllViewsInLayout();
                videoContainer.removeAllViews();
                PlaybackFacade.Holder.INSTANCE.attachPlayerView(null);
                ImageView audioArt = new ImageView(this);
                audioArt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                audioArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Tag marks the artwork view so it can be removed when video playback resumes
                audioArt.setTag(102935);
                new Handler().postDelayed(new LoadAlbumArtRunnable(this, audioArt, media), 100);
            } else {
                // For video, any leftover artwork image is removed before the facade gets the
                // container back.
                View oldAudioArt = videoContainer.findViewWithTag(102935);
                if (oldAudioArt != null) videoContainer.removeView(oldAudioArt);
                PlaybackFacade.Holder.INSTANCE.attachPlayerView(videoContainer);
            }
        } catch (Exception ignored) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerQueueChangedEvent(QueueChangedEvent event) {
        // adapter is null until onCreate creates it.
        if (adapter == null) return;
        queue = event.queue;
        // Debounces queue updates: a new event cancels the pending refresh and restarts the 100 ms
        // delay.
        handler.removeCallbacks(queueUpdater);
        handler.postDelayed(queueUpdater, 100);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateEvent(PlayerStateEvent event) {
        // progressBar is null until onCreate has looked it up.
        if (progressBar == null) return;
        final int state = event.state;
        final int repeatMode = event.repeatMode;
        final int shuffleMode = event.shuffleMode;
        // Only state 2 shows the progress bar; states 0, 1, 3 and 4 hide it, and other values
        // leave it as it was.
        switch (state) {
            case 0:
                progressBar.setVisibility(View.GONE);
                break;
            case 1:
                progressBar.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 3:
            case 4:
                progressBar.setVisibility(View.GONE);
                break;
        }

        // States 0 and 2 show the pause icon. Every other state, including values outside 0 to 4,
        // shows the play icon.
        if (state != 0 && state != 2) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_play));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_pause));
        }

        // Modes 0 and 1 share the repeat icon, grey for 0 and accent for 1. Mode 2 uses the
        // repeat-one icon in accent, and unknown values leave the button unchanged.
        switch (repeatMode) {
            case 0:
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                repeatButton.setColorFilter(getResources().getColor(R.color.colorUnselect));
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
        // Shuffle is shown only by tint: grey for 0 and accent for 1, and other values leave the
        // button unchanged.
        switch (shuffleMode) {
            case 0:
                shuffleButton.setColorFilter(getResources().getColor(R.color.colorUnselect));
                break;
            case 1:
                shuffleButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (webBridge != null) webBridge.loadScreenIfPresent("onResume");
        // Below API 23 canDrawOverlays stays true, so the prompt row is removed whenever it exists
        // and has a parent.
        boolean canDrawOverlays = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawOverlays = Settings.canDrawOverlays(this);
        }
        if (canDrawOverlays && floatHelperLayout != null) {
            ViewGroup parent = (ViewGroup) floatHelperLayout.getParent();
            if (parent != null) {
                parent.removeView(floatHelperLayout);
            }
        }
        // The timer tint is refreshed only when the facade has a sleep timer object at all.
        if (timerImage != null && PlaybackFacade.Holder.INSTANCE.getSleepTimer() != null) {
            // Accent while the sleep timer runs, otherwise black.
            int color = PlaybackFacade.Holder.INSTANCE.getSleepTimer().running ? getResources().getColor(R.color.colorAccent) : Color.BLACK;
            timerImage.setColorFilter(color);
        }

        // The container is handed to the facade before the refresh below. For audio media the
        // metadata handler then detaches it again, so the final state follows the current media.
        if (videoContainer != null) PlaybackFacade.Holder.INSTANCE.attachPlayerView(videoContainer);
        // Same catch-up as onPlayerReady: skipped while the facade has no musicPlayer, and any
        // exception is ignored.
        try {
            PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
            if (facade.musicPlayer == null) return;

            onPlayerStateEvent(new PlayerStateEvent(facade.getPlaybackState(), PlaybackFacade.Holder.INSTANCE.getRepeatMode(), PlaybackFacade.Holder.INSTANCE.getShuffleMode()));
            onPlayerMetadataChangedEvent(new MetadataChangedEvent(PlaybackFacade.Holder.INSTANCE.getCurrentMedia()));
            onPlayerQueueChangedEvent(new QueueChangedEvent(PlaybackFacade.Holder.INSTANCE.getPlaylist()));
            onPlayerDurationChanged(new DurationChangedEvent(PlaybackFacade.Holder.INSTANCE.getPosition(), PlaybackFacade.Holder.INSTANCE.getDuration()));
        } catch (Exception ignored) {
        }

    }

}
