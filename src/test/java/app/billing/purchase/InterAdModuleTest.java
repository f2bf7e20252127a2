/*
 * Drives the INTERAD module through script actions on a live settings screen and checks, through
 * the ad doubles' recorded calls and the noFills list, how init fetches and keeps the ad config,
 * how load walks the networks in config order, and how show and the gap after a shown ad behave.
 * Each test opens the screen first, and init must have kept a config in SharedPreferences before a
 * load means anything.
 */
package app.billing.purchase;

import static live.coconut.api.core.modules.support.admanager.AdTestSupport.noFills;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import live.coconut.Await;
import live.coconut.react567.TangramActivity;
import server.ReplacementServer;
import start.AppHost;
import start.AppTestBase;

/** INTERAD as the stand-in script calls it (actions ad_init, ad_load:<unit>, ad_show_only:<unit>) on the settings screen. */
public class InterAdModuleTest extends AppTestBase {
    TangramActivity activity;

    @Before
    public void openScreen() throws Exception {
        activity = Robolectric.buildActivity(TangramActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TangramActivity.class).putExtra("id", "SCREEN.SETTINGS.REQUEST")).setup().get();
        // Actions are sent only after the bridge has a screenObject, so none reach a screen whose
        // script has not loaded.
        assertNotNull(Await.value(() -> activity.bridge.screenObject, 20));
    }

    /** Runs a script action, then lets what it posted to the main thread run. */
    void run(String action) throws Exception {
        // The toast count is taken before the action, so an earlier toast cannot end the wait
        // below.
        int before = ShadowToast.shownToastCount();
        activity.bridge.loadScreen(action);
        // A toast action is queued right after the real one; once the count rises, the action
        // ahead of it has been handled.
        activity.bridge.loadScreen("toast:" + action);
        assertNotNull(action, Await.value(() -> ShadowToast.shownToastCount() > before, 20));
        // Idles the main thread so work the action posted there, such as ad callbacks, runs before
        // the caller asserts.
        AppHost.idle(200);
    }

    String keptConfig() {
        return activity.getSharedPreferences("AdConfig", Context.MODE_PRIVATE).getString("CONFIG", null);
    }

    void init() throws Exception {
        run("ad_init");
        // A value under AdConfig/CONFIG is the sign that init finished.
        assertNotNull(Await.value(this::keptConfig, 20));
        AppHost.idle(300);
    }

    @Test
    public void doInitRetriesUntilTheConfigServerAnswers() throws Exception {
        ReplacementServer server = AppHost.server();
        // The first fetch goes to a /down/ path, so it yields no config; the server's request log
        // proves it was tried.
        System.setProperty(ReplacementServer.ADCONFIG_URL, server.baseUrl() + "/down/adconfig.json");
        run("ad_init");
        assertNotNull(Await.value(() -> server.requests().contains("GET /down/adconfig.json"), 20));
        // Setting the server's properties back restores the working URL, and idling lets the retry
        // run against it.
        server.applySystemProperties();
        AppHost.idle(2500);
        assertNotNull(Await.value(this::keptConfig, 20));
        AppHost.idle(300);
        run("ad_load:inter_player");
        // For inter_player the config puts FanInterface before AdmobInterface, the reverse of
        // inter_main below; with nothing filling, each network appears once.
        assertEquals(List.of("FanInterface", "AdmobInterface"), noFills());
    }

    @Test
    public void loadRunsTheWaterfallInConfigOrderAndShowShowsNothingWithoutFill() throws Exception {
        init();
        run("ad_load:inter_main");
        assertEquals(List.of("AdmobInterface", "FanInterface", "MoPubInterface"), noFills());
        run("ad_show_only:inter_main");
        // Every network gave no fill, so show does nothing: the interstitial double recorded only
        // its load.
        assertEquals(List.of("load IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID"), InterstitialAd.testCalls);
        // an unknown unit does nothing
        run("ad_load:no_such_unit");
        // Still three entries: the unknown unit tried no network.
        assertEquals(3, noFills().size());
    }

    @Test
    public void showShowsTheReadyAdAndTheGapHoldsBackTheNextLoad() throws Exception {
        // The interstitial double now fills, so FanInterface, first for inter_player, has a ready
        // ad and no no-fill is recorded.
        InterstitialAd.testAnswer = InterstitialAd.FILL;
        init();
        run("ad_load:inter_player");
        run("ad_show_only:inter_player");
        assertEquals(List.of("load IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID", "show IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID"),
                InterstitialAd.testCalls);
        // within 120 s of the opened ad no network is asked
        run("ad_load:inter_player");
        // Still two calls, and noFills stays empty: the load inside the gap reached no network.
        assertEquals(2, InterstitialAd.testCalls.size());
        assertEquals(List.of(), noFills());
    }
}
