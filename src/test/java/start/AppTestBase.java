/*
 * Gives each Robolectric test a freshly started app host, and afterwards clears what the app left
 * in static fields, so the next test in the same JVM starts like a new process. startHost runs the
 * AppHost steps in the same order as the start command: server, providers, player binding.
 * clearProcess first destroys the services and lets the main looper run so their shutdown work
 * finishes. It then nulls singletons by reflection, resets ProcessLifecycleOwner and the download
 * state, and puts the ad and billing test hooks back to their defaults. Fields are reached by
 * name, so a renamed field fails with NoSuchFieldException at teardown.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.callarel.myplayer.player.playback.exoplayer.download.R567DownloadService;
import com.facebook.ads.InterstitialAd;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import ads.BillingHandler;
import ads.CouchbaseStore;
import ads.DatabaseManager;
import ads.ExoDownloadManager;
import app.api.request.ScriptFetcher;
import app.download.DownloadManagerProvider;
import app.player.control.PlaybackFacade;
import b.d.a.a.a.c;
import live.coconut.Application;
import live.coconut.api.core.modules.support.admanager.InterAdManager;

/**
 * Base of the tests that run the app: the replacement server is up and the app's settings point at it, the player
 * service is bound as the system binds it, and after each test the process's state is cleared as a new process would
 * have it: the services end (their players and pollers stop), and the statics the app keeps across one life go.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void startHost() throws Exception {
        AppHost.server();
        AppHost.createProviders();
        AppHost.bindPlayerService();
    }

    @After
    public void clearProcess() throws Exception {
        // the services end as the system ends them; the player's monitor stops 500 ms after
        for (Service service : AppHost.services.values()) service.onDestroy();
        // With the map empty, the next test's bindPlayerService and startServices create new
        // service objects.
        AppHost.services.clear();
        // 600 ms of looper time leaves a margin over that 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Application app = Application.instance;
        // quitSafely lets the handler thread finish messages already due, drops later ones, then
        // ends the thread.
        if (app != null) app.handlerThread.quitSafely();
        newProcessLifecycle();
        // the bus keeps the old Application and activities registered
        clear(EventBus.class, "defaultInstance");
        // Only the static fields are nulled; nothing held by these instances is shut down first.
        clear(Picasso.class, "singleton");
        clear(FirebaseAnalytics.class, "instance");
        clear(FirebaseMessaging.class, "instance");
        newDatabaseProcess();
        clear(InterAdManager.class, "instance");
        newDownloadProcess();
        // Drops the facade's player reference so no reference to this test's player survives into
        // the next.
        PlaybackFacade.Holder.INSTANCE.musicPlayer = null;
        ScriptFetcher.sharedInstance = null;
        // the stand-ins' test hooks: no fill, no billing service, unpaid
        InterstitialAd.testAnswer = InterstitialAd.NO_FILL;
        InterstitialAd.testCalls.clear();
        c.testService = null;
        c.testSkuDetails.clear();
        c.testPurchaseSucceeds = false;
        BillingHandler.billingProcessor = null;
        BillingHandler.purchaseListener = null;
        // The server outlives each test, so the script is turned back on here; a test that turned
        // it off cannot affect the next one.
        server.ReplacementServer.shared().setScriptAvailable(true);
    }

    /** A new process's ProcessLifecycleOwner: no activity counted, its lifecycle (and its observers) not yet created. */
    static void newProcessLifecycle() throws Exception {
        Object owner = ProcessLifecycleOwner.get();
        // A new LifecycleRegistry starts in INITIALIZED with no observers, which drops those added
        // by the previous Application.
        field(ProcessLifecycleOwner.class, "mRegistry").set(owner, new LifecycleRegistry((LifecycleOwner) owner));
        // Zero counters and both sent flags set to true match a process where no activity has
        // started yet, so the next activity start drives the lifecycle up again.
        field(ProcessLifecycleOwner.class, "mStartedCounter").setInt(owner, 0);
        field(ProcessLifecycleOwner.class, "mResumedCounter").setInt(owner, 0);
        field(ProcessLifecycleOwner.class, "mPauseSent").setBoolean(owner, true);
        field(ProcessLifecycleOwner.class, "mStopSent").setBoolean(owner, true);
    }

    /** A new process's stores: none open yet, each opens its database afresh. */
    public static void newDatabaseProcess() throws Exception {
        clear(CouchbaseStore.class, "instance");
        clear(DatabaseManager.class, "instance");
    }

    /** What a new process has of downloads: no download service, manager, state cache or service helper yet; no decoder list read. */
    public static void newDownloadProcess() throws Exception {
        // In clearProcess the map has already been cleared, so this removal only does work when
        // the method is called on its own.
        Service service = AppHost.services.remove(R567DownloadService.class);
        if (service != null) service.onDestroy();
        DownloadManagerProvider provider = DownloadManagerProvider.instance;
        // The manager and the cache are released before the provider is dropped, since nothing
        // else releases them once the reference is gone.
        if (provider != null && provider.downloadManager != null) provider.downloadManager.release();
        if (provider != null && provider.cache != null) provider.cache.release();
        DownloadManagerProvider.instance = null;
        ExoDownloadManager.instance = null;
        ((Map<?, ?>) field(DownloadService.class, "downloadManagerHelpers").get(null)).clear();
        // The decoder list is cached statically; clearing it makes the next query read the list
        // again.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static void clear(Class<?> cls, String name) throws Exception {
        field(cls, name).set(null, null);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on cls itself, not on its superclasses;
        // setAccessible lets private fields be read and written.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
