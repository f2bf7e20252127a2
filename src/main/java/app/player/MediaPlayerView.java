package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.callarel.myplayer.player.model.MediaModel;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Holds playback state, audio focus and one TextureView that moves between containers. It keeps
 * the application context so no Activity is retained.
 */
public class MediaPlayerView implements Player, AudioManager.OnAudioFocusChangeListener {

    public Context context;
    public Player.Callback callback;

    public ViewGroup container;
    public SimpleExoPlayer player;

    public TextureView textureView;
    public @NonNull
    com.google.android.exoplayer2.ui.TrackNameProvider trackNameProvider;
    public @NonNull
    DefaultTrackSelector trackSelector;

    public Boolean playWhenReady = false;
    public Class<? extends Loader> playerClass;
    public Loader playerInstance;

    // 0 while playing, 1 when paused, 3 after a player error
    public int state = 1;

    /**
     * Guards register and unregister of noisyReceiver so each happens at most once per pairing.
     */
    public volatile boolean receiverRegistered;
    public final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    public final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Pauses only an active player; a paused or failed one is left alone.
                if(isActive()) {
                    pause();
                }
            }
        }
    };

    public SurfaceTexture surfaceTexture;

    public Surface surface;
    public boolean hasAudioFocus;
    public AudioManager audioManager;

    public final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The first texture is kept. Later availability puts it back, so the view shows the
            // same frames after being re-attached.
            if (surfaceTexture == null) {
                surfaceTexture = surface;
            } else {
                textureView.setSurfaceTexture(surfaceTexture);
            }

            if (player != null) {
                attachSurface();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false keeps the SurfaceTexture alive after detach, which the reuse above
            // depends on.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public MediaModel currentMedia;

    public MediaPlayerView(Context context, Class<? extends Loader> clazz) {
        this.context = context.getApplicationContext();
        this.trackSelector = new DefaultTrackSelector(this.context);
        this.trackNameProvider =  new com.google.android.exoplayer2.ui.DefaultTrackNameProvider(this.context.getResources());
        this.hasAudioFocus = true;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        textureView = new TextureView(this.context);
        textureView.setSurfaceTextureListener(textureListener);
        this.playerClass = clazz;

        // playerClass needs an accessible no-arg constructor; on failure playerInstance stays null
        // and play() retries.
        try {
            playerInstance = playerClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attachView(){
        if(player == null) return;
        if(container == null) return;
        if(textureView == null) return;
        // A view already in this container is left in place; otherwise it is detached from its old
        // parent before being added.
        if(textureView != null && textureView.getParent() != null) {
            if(textureView.getParent() == container) return;
            ((ViewGroup) textureView.getParent())
                    .removeViewInLayout(textureView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        container.addView(textureView, params);
    }

    /**
     * State 2 counts as active along with 0; paused (1) and error (3) do not.
     */
    public final boolean isActive() {
        return state == 2 || state == 0;
    }

    public void pause() {
        state = 1;
        pauseInternal(true);
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Does nothing without currentMedia. It sets state 0 before any player exists, so the ready
     * callback starts playback.
     */
    public void play() {
        if(currentMedia == null) return;
        try {
            if(!receiverRegistered){
                context.registerReceiver(noisyReceiver, noisyFilter);
                receiverRegistered = true;
            }
        }catch (Exception ex){

        }
        state = 0;
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if(player != null){
            resumeInternal();
        }else {
            // This condition governs only the try block below.
            if (playerInstance == null)
            try {
                playerInstance = playerClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            playerInstance.load(currentMedia.path, new LoaderListener(this));
        }
    }

    /**
     * The argument is stored as hasAudioFocus. Only false, which comes from a duck, lets a later
     * AUDIOFOCUS_GAIN resume playback. The state is paused before the player hears of it, so its
     * ready callback does not start it again.
     */
    public final void pauseInternal(boolean releaseAudioFocus) {
        hasAudioFocus = releaseAudioFocus;
        state = 1;
        if(player!=null){
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Attaches a new Surface of the kept texture to the player. The previous Surface is released
     * before another is made from the same texture.
     */
    public final void attachSurface() {
        if (surface != null) surface.release();
        surface = new Surface(surfaceTexture);
        player.setVideoSurface(surface);
    }

    public final void resumeInternal() {
        if (surfaceTexture != null && player != null) {
            // A fresh Surface is attached on every resume.
            attachSurface();
        }
        hasAudioFocus = true;
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        state = 0;
    }

    public final void release() {
        try {
            if(receiverRegistered){
                context.unregisterReceiver(noisyReceiver);
                receiverRegistered = false;
            }
        }catch (Exception ex){

        }
        // player becomes null, so the next play() goes through the load path again.
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
        playWhenReady = false;
        audioManager.abandonAudioFocus(this);
    }

    /**
     * The load callback handed to the Loader; PrepareMediaTask reads owner to reach this view.
     */
    public static class LoaderListener implements Loader.LoadCallback {
        public final MediaPlayerView owner;

        public LoaderListener(MediaPlayerView owner) {
            this.owner = owner;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!hasAudioFocus) {
                    resumeInternal();
                }
                break;

            // After a full or transient loss hasAudioFocus stays true, so regaining focus does not
            // resume on its own.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player != null && isActive()) {
                    pauseInternal(true);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player != null && isActive()) {
                    pauseInternal(false);
                }
                break;

        }
    }
}
