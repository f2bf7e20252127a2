/*
 * Sets up process-wide services at startup: a background handler thread, a process lifecycle
 * observer, Tangram image loading, a Picasso singleton backed by OkHttp, an EventBus subscription,
 * a receiver for screen and unlock broadcasts, and the install referrer connection. When the whole
 * app goes to the background, the observer moves video into a floating window if overlays are
 * allowed and media is current; otherwise it calls play on the playback facade. Each player event
 * arriving through EventBus on the main thread asks the screen card loader returned by getBridge
 * to reload its screen, passing a tag named after the event. The static instance field exposes the
 * running Application once onCreate has set it.
 */
package live.coconut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import lib.player.core.media.events.DurationChangedEvent;
import lib.player.core.media.events.MetadataChangedEvent;
import lib.player.core.media.events.PlayerStateEvent;
import lib.player.core.media.events.QueueChangedEvent;
import com.media.player.sdk.floatwindow.FloatWindow;
import com.media.player.sdk.floatwindow.FloatWindowManager;
import app.player.control.PlaybackFacade;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.util.IInnerImageSetter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ads.AdsConfig;
import ads.ReferrerReader;
import ads.ReferrerStateListener;
import media.player.MediaLoader;
import app.norlalio.FloatEventListener;
import app.norlalio.NorlaLioListener;
import app.norlalio.NorlaLioManager;
import app.norlalio.NorlaLioManager.PlayerCallback;
import app.tangram.loader.ScreenCardLoader;
import app.billing.MainThreadListener;
import lib.common.util.collection.Helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class Application extends MultiDexApplication {
    public long startTime;
    /**
     * Set in onCreate and read by AdmobInterface for its context, so it is null until onCreate has
     * run.
     */
    public static Application instance;

    public BroadcastReceiver screenReceiver;
    public List<OnDurationProgressListener> onDurationProgressListeners = new ArrayList<>();
    public NorlaLioManager floatManager;
    public ApplicationObserver observer;
    public HandlerThread handlerThread;
    /**
     * Runs its messages on handlerThread's looper, so it is usable only after onCreate has started
     * that thread.
     */
    public Handler handler;

    public ScreenCardLoader bridge;

    /**
     * Returns the cached loader when bridge is set; otherwise each call builds another
     * ScreenCardLoader and runs its data source with screenId APPLICATION, passing the result to a
     * MainThreadListener.
     */
    public ScreenCardLoader getBridge(){
        if(bridge != null) return bridge;
        // Starts loading; the field is not set here, so this call still yields null.
        ScreenCardLoader loader = new ScreenCardLoader(this, null, null);
        loader.getOrCreateDataSource().execute(Helpers.mapOf("screenId", "APPLICATION"), new MainThreadListener(this, loader));
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        floatManager = new NorlaLioManager(this);

        handlerThread = new HandlerThread("MyHandlerThread");
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        observer = new ApplicationObserver();
        // ProcessLifecycleOwner reports start and stop for the app as a whole, not for single
        // activities, so the observer reacts to the whole app moving to the foreground or
        // background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);

        // Images in Tangram cards are loaded through Picasso.get(), which returns the shared
        // instance configured further down.
        TangramBuilder.init(getApplicationContext(),
                new IInnerImageSetter() {
                    @Override
                    public void doLoadImageUrl(@androidx.annotation.NonNull ImageView imageView, @androidx.annotation.Nullable String s) {
                        Picasso.get().load(s).into(imageView, null);
                    }
                }, ImageView.class);
        PlaybackFacade.Holder.INSTANCE.playerClass = MediaLoader.class;

        // Global image loader instance
        Context applicationContext = getApplicationContext();
        // Integer.MAX_VALUE is the disk cache size in bytes for the OkHttp downloader, the memory
        // cache is sized from the device's available memory, and the IDENTITY transformer passes
        // requests through unchanged.
        Picasso picasso = new Picasso.Builder(applicationContext)
                .downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE))
                .memoryCache(new LruCache(applicationContext))
                .requestTransformer(Picasso.RequestTransformer.IDENTITY).build();
        // The Picasso singleton may be set only once per process. If it is already set, onCreate
        // throws, so nothing before this block may set it.
        Picasso.setSingletonInstance(picasso);

        // This pairs with unregister in onTerminate. The @Subscribe handlers below depend on it.
        EventBus.getDefault().register(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on, screen off and user present broadcasts can only be received by a receiver
        // registered at runtime, which is why this one is registered in code on the application
        // context.
        screenReceiver = new ScreenReceiver(Application.this);
        getApplicationContext().registerReceiver(screenReceiver, intentFilter);

        ReferrerReader.INSTANCE.init(this);
        // init runs before setupConnect, and results of the connection go to the
        // ReferrerStateListener.
        ReferrerReader.INSTANCE.setupConnect(this, new ReferrerStateListener(this));
    }

    /**
     * An inner class, so it reaches floatManager on the enclosing Application.
     */
    public class ApplicationObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onForeground() {
            floatManager.showFloatView();

            // Without overlay permission the method stops after showFloatView; with it, any
            // existing float view is released when the app returns to the foreground.
            if(!floatManager.canDrawOverlays()) return;
            if(floatManager.floatView != null) floatManager.floatView.release();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onBackground() {
            floatManager.showFloatView();
            // Both overlay permission and current media are needed to move playback into a
            // floating window; if either is missing, playback is told to play instead.
            if(floatManager.canDrawOverlays() && PlaybackFacade.Holder.INSTANCE.getCurrentMedia() != null) {
                // A window is built only when none is registered under the float view's key; if
                // one already exists, the player view is only reattached further down.
                if(FloatWindowManager.get(floatManager.floatView.key) == null) {
                    FloatWindowManager.Builder builder = new FloatWindowManager
                            .Builder(floatManager.floatView.getContext().getApplicationContext());
                    builder.view = floatManager.floatView;
                    // Converts dp to pixels: at 160 dpi the window is 125 by 88 px, and at 480 dpi
                    // it is 375 by 264 px.
                    builder.width = (int)(125 * (floatManager.floatView.getContext().getResources().getDisplayMetrics().densityDpi / 160f));
                    builder.height = (int)(88  * (floatManager.floatView.getContext().getResources().getDisplayMetrics().densityDpi / 160f));
                    // The video's own width and height are passed as the aspect ratio of the
                    // window.
                    builder.ratioWidth = floatManager.floatView.videoWidth;
                    builder.ratioHeight = floatManager.floatView.videoHeight;
                    builder.tag = floatManager.floatView.key;
                    builder.moveType = 2;
                    builder.offsetX = 0;
                    builder.offsetY = 0;
                    builder.desktopShow = true;
                    builder.eventListener = new NorlaLioListener(floatManager.floatView);
                    builder.animator = null;
                    if(FloatWindowManager.floatWindowMap == null) {
                        FloatWindowManager.floatWindowMap = new HashMap<>();
                    }
                    // A duplicate tag throws IllegalArgumentException, and it propagates out of
                    // this lifecycle callback.
                    if(FloatWindowManager.floatWindowMap.containsKey(builder.tag)) {
                        throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
                    }
                    if(builder.view == null) {
                        throw new IllegalArgumentException("View has not been set!");
                    }
                    // The window is registered under the float view's key, so the lookup on the
                    // next line returns this window.
                    FloatWindowManager.floatWindowMap.put(builder.tag, new FloatWindow(builder));

                    FloatWindow floatWindow = FloatWindowManager.get(floatManager.floatView.key);
                    if(!floatWindow.isShowing()) {
                        FloatWindowManager.get(floatManager.floatView.key).show();

                        FloatEventListener listener = floatManager.floatView.eventListener;
                        // The cast assumes the float view's listener is a PlayerCallback; any
                        // other listener type throws ClassCastException here.
                        if (listener != null) ((PlayerCallback) listener).onFloatShowEvent();
                        // Any running animation is cancelled first, so the fade to full opacity
                        // over 150 ms starts cleanly; the null listener drops any end listener
                        // left from an earlier animation.
                        floatManager.floatView
                                .animate()
                                .cancel();
                        floatManager.floatView
                                .animate()
                                .setDuration(150)
                                .alpha(1)
                                .setListener(null);
                        // Passes the current state and metadata straight to the float view, so it
                        // shows them at once instead of waiting for the next player event.
                        floatManager.floatView.onPlayerStateEvent(new PlayerStateEvent(
                                PlaybackFacade.Holder.INSTANCE.getPlaybackState(),
                                PlaybackFacade.Holder.INSTANCE.getRepeatMode(),
                                PlaybackFacade.Holder.INSTANCE.getShuffleMode()
                        ));
                        floatManager.floatView.onPlayerMetadataChangedEvent(new MetadataChangedEvent(PlaybackFacade.Holder.INSTANCE.getCurrentMedia()));
                    }
                }
                // Runs each time playback moves to the background with overlays allowed, whether
                // or not a new window was built above.
                PlaybackFacade.Holder.INSTANCE.attachPlayerView(floatManager.floatView.getDisplayView());
            }
            else PlaybackFacade.Holder.INSTANCE.play();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSMessageEvent(AdsConfig message) {
        // getBridge is called twice: when bridge is null, the first call starts a load and returns
        // null, so loadScreenIfPresent runs only when bridge already holds a loader.
        if(getBridge() != null) getBridge().loadScreenIfPresent(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDurationChanged(DurationChangedEvent durationChangedEvent) {
        // Each player event handler passes its own tag, so the loader can tell which change caused
        // the reload.
        if(getBridge() != null) getBridge().loadScreenIfPresent("DurationChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMetadataChangedEvent(MetadataChangedEvent metadataChangedEvent) {
        if(getBridge() != null) getBridge().loadScreenIfPresent("PlayerMetadataChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerQueueChangedEvent(QueueChangedEvent queueChangedEvent) {
        if(getBridge() != null) getBridge().loadScreenIfPresent("PlayerQueueChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateEvent(PlayerStateEvent playerStateEvent) {
        if(getBridge() != null) getBridge().loadScreenIfPresent("PlayerStateChange");
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(this);
        // The null check covers a receiver that was never registered; Android calls onTerminate
        // only in emulated processes, not on production devices.
        if(screenReceiver != null) getApplicationContext().unregisterReceiver(screenReceiver);
        super.onTerminate();
    }
}
