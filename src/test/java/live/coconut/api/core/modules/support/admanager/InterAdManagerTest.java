/*
 * Follows the interstitial ad config from the splash's fetch to a loaded unit and then to a reload
 * from local storage. The test waits for the server to record the config request and then for the
 * AdConfig preferences to hold it, before it asks the manager for a unit built from it.
 */
package live.coconut.api.core.modules.support.admanager;

import static live.coconut.api.core.modules.support.admanager.AdTestSupport.noFills;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import live.coconut.Await;
import server.ReplacementServer;
import start.AppHost;
import start.AppTestBase;

/** The ad config as the splash fetches it: through the adconfig.url setting, kept locally, one unit per configured unit. */
public class InterAdManagerTest extends AppTestBase {
    @Test
    public void theSplashFetchesTheAdConfigKeepsItAndBuildsItsUnits() throws Exception {
        ReplacementServer server = AppHost.server();
        Activity splash = Robolectric.buildActivity(live.extra.SFlashActivity.class).setup().get();
        assertNotNull(Await.value(() -> server.requests().contains("GET /adconfig.json"), 20));
        assertNotNull(Await.value(() -> splash.getSharedPreferences("AdConfig", Context.MODE_PRIVATE).getString("CONFIG", null), 20));
        AppHost.idle(300);

        // the units of the fetched config: inter_main's waterfall is am, pb, mb
        InterAdManager.Companion.getInstance(splash).load(splash, "inter_main");
        // Three no-fills mean that every network in inter_main's waterfall was tried.
        assertNotNull(Await.value(() -> noFills().size() == 3, 10));
        assertEquals(List.of("AdmobInterface", "FanInterface", "MoPubInterface"), noFills());

        // the next process starts with the kept config
        Config kept = new Config(splash).loadFromLocal();
        assertEquals(2, kept.getAllUnits().get("inter_player").getNetworks().size());
        assertEquals(120, kept.getAllUnits().get("inter_player").getShowing_condition().getDistance());
    }
}
