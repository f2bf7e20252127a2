/*
 * Exercises InterAdUnit directly with configs built in the test: the waterfall's order, skipping
 * of unknown types, the per-network timeout and the gap after a shown ad. Outcomes are read from
 * the ADMGR log through noFills and from InterstitialAd's recorded testCalls, with its answer
 * preset through testAnswer. Time moves on the main looper's clock, except for the real sleep that
 * passes the distance.
 */
package live.coconut.api.core.modules.support.admanager;

import static live.coconut.api.core.modules.support.admanager.AdTestSupport.noFills;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import live.coconut.api.core.modules.support.admanager.Config.OriginConfig.Unit;
import start.AppTestBase;

/** The waterfall's rules: config order, unknown network types, each network's own unit id, the timeout, the gap after an opened ad. */
public class InterAdUnitTest extends AppTestBase {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A unit of "type:ad_unit_id" networks. */
    static Unit unit(int timeOut, int distance, String... networks) {
        List<Unit.Network> list = new ArrayList<>();
        // Each entry is split on ':' into type and unit id; an entry without ':' throws
        // ArrayIndexOutOfBoundsException.
        for (String n : networks) list.add(new Unit.Network(n.split(":")[0], n.split(":")[1]));
        return new Unit(list, timeOut, new Unit.ShowingCondition(distance));
    }

    /**
     * Advances the main looper's clock and runs the tasks that come due, so timeouts fire without
     * real waiting.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theWaterfallAsksKnownNetworksInConfigOrderEachWithItsOwnUnitId() {
        // xx and zz are skipped, pb, am and mb are asked in that order, and InterstitialAd sees
        // only fan-id, so each network gets its own unit id.
        InterAdUnit unit = new InterAdUnit(activity, unit(5, 0, "xx:unknown-id", "pb:fan-id", "zz:other-id", "am:admob-id", "mb:mopub-id"));
        assertFalse(unit.show(activity));
        assertTrue(unit.load(activity));
        assertEquals(List.of("FanInterface", "AdmobInterface", "MoPubInterface"), noFills());
        assertEquals(List.of("load fan-id"), InterstitialAd.testCalls);
        // every network said no fill: nothing to show
        assertFalse(unit.show(activity));
    }

    @Test
    public void aNetworkThatDoesNotAnswerWithinTheTimeOutIsLeftForTheNext() {
        InterstitialAd.testAnswer = InterstitialAd.NONE;
        InterAdUnit unit = new InterAdUnit(activity, unit(3, 0, "pb:fan-id", "am:admob-id"));
        assertTrue(unit.load(activity));
        // At 2.9 s the 3-second timeout has not passed, so nothing has failed yet; the next 200 ms
        // cross it, pb is dropped, and am then answers no fill.
        idleFor(2900);
        assertEquals(List.of(), noFills());
        idleFor(200);
        assertTrue(ShadowLog.getLogsForTag("ADMGR").stream().anyMatch(item -> item.msg.startsWith("Loading Timeout")));
        assertEquals(List.of("AdmobInterface"), noFills());
    }

    @Test
    public void aReadyAdIsShownOnceAndTheUnitWaitsTheDistanceBeforeLoadingAgain() throws Exception {
        InterstitialAd.testAnswer = InterstitialAd.FILL;
        InterAdUnit unit = new InterAdUnit(activity, unit(5, 1, "am:admob-id", "pb:fan-id"));
        assertTrue(unit.load(activity));
        // am says no fill and pb fills, so the waterfall stops there and mb is never asked.
        idleFor(100);
        assertEquals(List.of("AdmobInterface"), noFills());
        // nothing loads while an ad is ready
        assertFalse(unit.load(activity));
        assertTrue(unit.show(activity));
        idleFor(100);
        assertEquals(List.of("load fan-id", "show fan-id"), InterstitialAd.testCalls);
        assertFalse(unit.show(activity));
        // within the distance (1 s) since the ad opened no load starts; after it, the waterfall runs again
        assertFalse(unit.load(activity));
        // A real two-second sleep passes the one-second distance; looper time is not what is
        // advanced here.
        Thread.sleep(2000);
        assertTrue(unit.load(activity));
        idleFor(100);
        assertEquals(List.of("load fan-id", "show fan-id", "load fan-id"), InterstitialAd.testCalls);
    }
}
