/*
 * Hosts one card-driven screen. onCreate builds a Tangram engine bound to the RecyclerView and
 * wraps it in a ScreenCardLoader (bridge), then requests the screen named by the "id" extra.
 * Lifecycle callbacks, back presses and player events from EventBus are passed to the bridge as
 * fixed strings through loadScreenIfPresent. Messages, the "action" extra and activity results
 * pass ids to loadScreen instead. bridge and engine exist only from onCreate on. onDestroy
 * releases the bridge and tears down the engine before unregistering from EventBus.
 */
package live.coconut.react567;

import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.callback.MessageCallback;
import app.api.request.BaseRequest;
import ads.AdsConfig;
import ads.BillingHandler;
import app.tangram.loader.CardBase;
import app.tangram.loader.CardLoadSupportImpl;
import app.tangram.loader.CardPlaceholder;
import app.tangram.loader.DataHolder;
import app.tangram.loader.ImageLoaderAdapter;
import app.tangram.loader.ScreenCardLoader;
import app.tangram.loader.ToastClickSupport;
import app.permission2.PermissionHelper;
import app.core.screen.RefreshListener;
import app.flash.TangramEventProcessor;
import app.flash.TangramResultCallback;
import app.flash.TangramScrollListener;

import lib.player.core.media.events.DurationChangedEvent;
import lib.player.core.media.events.MetadataChangedEvent;
import lib.player.core.media.events.PlayerStateEvent;
import lib.player.core.media.events.QueueChangedEvent;
import base.util.StringUtils;

import com.callarel.myplayer.player.act.BaseMusicActivity;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.vaf.framework.VafContext;

import java.util.HashMap;

import live.coconut.player.playerview.MusicPlayerViewActivity;

import musiccloud.hdd.com.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TangramActivity extends BaseMusicActivity implements MessageCallback {
    /**
     * Built in onCreate from the same builder and engine as the page; every screen load and
     * forwarded event goes through it.
     */
    public ScreenCardLoader bridge;
    /**
     * The screen requested by loadScreen; set once in onCreate and never changed afterwards.
     */
    public String screenId;
    public RecyclerView recyclerView;
    public TangramEngine engine;
    public SwipeRefreshLayout refreshLayout;
    public TangramBuilder.InnerBuilder builder;

    /**
     * EventBus registration happens in onCreate after bridge is assigned, so bridge is set
     * whenever these main-thread subscribers run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateEvent(PlayerStateEvent event) {
        this.bridge.loadScreenIfPresent("PlayerStateChange");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.bridge != null) {
            this.bridge.loadScreenIfPresent("onPause");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.bridge != null) {
            this.bridge.loadScreenIfPresent("onResume");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMetadataChangedEvent(MetadataChangedEvent event) {
        this.bridge.loadScreenIfPresent("PlayerMetadataChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDurationChanged(DurationChangedEvent event) {
        this.bridge.loadScreenIfPresent("DurationChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerQueueChangedEvent(QueueChangedEvent event) {
        this.bridge.loadScreenIfPresent("PlayerQueueChange");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same 350 ms decelerating fade is used for both the enter and the exit transition of
        // this window.
        Fade fade = new Fade();
        fade.setInterpolator(new DecelerateInterpolator());
        fade.setDuration(350);
        getWindow().setExitTransition(fade);
        getWindow().setEnterTransition(fade);

        setContentView(R.layout.main_activity);
        recyclerView = findViewById(R.id.main_view);
        // A launch without an "id" extra, for example from the launcher, shows
        // "SCREEN.BROWSER.REQUEST".
        String params = getIntent().getStringExtra("id");
        screenId = params != null ? params : "SCREEN.BROWSER.REQUEST";
        builder = TangramBuilder.newInnerBuilder(this);
        engine = builder.build();
        bridge = new ScreenCardLoader(this, builder, engine);
        // Templates are registered before any card is bound or loaded, since loadScreen at the end
        // of onCreate fills the engine.
        bridge.registerTemplates(null);

        // A static call, so TangramFragment sets the same 720 value when it builds its view.
        StringUtils.setDesignWidth(720);

        engine.getService(VafContext.class).setImageLoaderAdapter(new ImageLoaderAdapter());
        // The DataHolder service is built on the same bridge, so engine components and this
        // activity share one loader.
        engine.getService(VafContext.class).registerService(DataHolder.class, new DataHolder(bridge));
        engine.addSimpleClickSupport(new ToastClickSupport());
        engine.addCardLoadSupport(new CardLoadSupportImpl(bridge));
        engine.getService(VafContext.class).getViewManager();
        engine.enableAutoLoadMore(true);
        engine.register(CardBase.class, new CardPlaceholder());

        // Bound only after the image loader, click, card-load and placeholder supports are
        // registered on the engine.
        engine.bindView(recyclerView);
        // A null item animator turns off RecyclerView change animations when cards are rebound.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new TangramScrollListener(this));

        engine.getLayoutManager().setFixOffset(0, 0, 0, 0);

        // The event processor is registered under event id 0 and holds this activity.
        engine.getService(VafContext.class).getEventManager().register(0, new TangramEventProcessor(this));

        // The screen request starts before EventBus registration and before refreshLayout is
        // assigned.
        loadScreen();

        // The player activity is opened on top of this one, while the screen load above is already
        // under way.
        if (getIntent().getAction() != null && getIntent().getAction().equals("OPEN_MAIN_PLAYER")) {
            Intent intent = new Intent(this,MusicPlayerViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        EventBus.getDefault().register(this);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        // Runs last, so an "action" from the launching intent is loaded after the initial screen
        // request has been issued.
        handleIntentAction(getIntent());
    }

    @Override
    public void onDestroy() {
        // Order: the bridge is released first, then the engine is unbound from the RecyclerView
        // and destroyed, and EventBus is unregistered last.
        if (bridge != null) {
            bridge.release();
        }
        if (engine != null) {
            engine.unbindView();
            engine.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode,grantResults);
    }

    /**
     * Shared by onCreate and onNewIntent. Any exception from loadScreen is printed rather than
     * thrown, so a failing action does not abort activity creation.
     */
    public final void handleIntentAction(final Intent intent) {
        if (intent != null) {
            if (intent.getStringExtra("action") != null) {
                try {
                    bridge.loadScreen(intent.getStringExtra("action"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The request map holds the single key "screenId". The result goes to a TangramResultCallback
     * wrapping this activity.
     */
    public void loadScreen() {
        BaseRequest request = bridge.getOrCreateDataSource();
        HashMap<String, Object> params = new HashMap<>();
        params.put("screenId", screenId);
        request.execute(params, new TangramResultCallback(this));
    }

    @Override
    public void onMessage(String callbackId) {
        bridge.loadScreen(callbackId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing handler sees every result first. Request code 2723 is handled only when
        // billing does not consume it, and its "MESSAGE" extra goes to loadScreen.
        if (!BillingHandler.instance.handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 2723) {
                if (data != null) {
                    String message = data.getStringExtra("MESSAGE");
                    bridge.loadScreen(message);
                }
            }
        }
        // Checked whatever the billing handler returned; the "callbackId" extra is loaded for
        // request code 22219.
        if (requestCode == 22219) {
            if (this.bridge != null && data != null) {
                bridge.loadScreen(data.getStringExtra("callbackId"));
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentAction(intent);

    }

    @Override
    public void onBackPressed() {
        // "onBackPressed" reaches the bridge before the default handling finishes the activity.
        if (bridge != null) {
            bridge.loadScreenIfPresent("onBackPressed");
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSMessageEvent(AdsConfig event) {
        this.bridge.loadScreenIfPresent(null);
    }


}
