/*
 * Checks native ad slots on the Settings screen and in the player header when the networks answer
 * no fill. Each test opens the Settings TangramActivity, waits for its script's screen object, and
 * then waits for a network's no-fill message in the Error log before it inspects the views. The
 * player test picks the native ad network through a Settings screen action that writes
 * NATIVE_ADS_NET in the CCCONFIG preferences, and it opens a new player for each choice.
 */
package live.coconut.api.core.modules.support.admanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAdLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdTemplateView;
import live.coconut.Await;
import live.coconut.player.playerview.MusicPlayerViewActivity;
import live.coconut.react567.TangramActivity;
import start.AppHost;
import start.AppTestBase;

/**
 * Native ads (tests of tangram.views.NativeTypeComponent / NativeAdComponent and the player header's slot, kept
 * with the ad tests): each asks its network, which answers no fill, and shows nothing.
 */
public class NativeAdsTest extends AppTestBase {
    @Before
    public void clearLog() {
        // Starting each test with an empty log keeps earlier messages from satisfying the waits
        // below.
        ShadowLog.clear();
    }

    /**
     * Depth-first search that collects the view itself and every descendant of the given type, in
     * child order.
     */
    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    static boolean admobSaidNoFill() {
        return ShadowLog.getLogsForTag("Error").stream().anyMatch(item -> item.msg.startsWith("LoadAdError{code=3"));
    }

    static boolean audienceNetworkSaidNoFill() {
        return ShadowLog.getLogsForTag("Error").stream().anyMatch(item -> item.msg.equals("Native ad failed to load: No fill"));
    }

    @Test
    public void theScreensNativeAdCellsAskTheirNetworksAndShowNothingOnNoFill() throws Exception {
        TangramActivity activity = settings();
        AppHost.idle(300);
        // Scrolls to the last cell, so cells near the end of the list are created as well.
        activity.recyclerView.scrollToPosition(activity.recyclerView.getAdapter().getItemCount() - 1);
        View root = activity.getWindow().getDecorView();
        assertNotNull(Await.value(() -> admobSaidNoFill() && audienceNetworkSaidNoFill(), 20));
        AppHost.idle(200);
        List<AdTemplateView> templates = views(root, AdTemplateView.class);
        // Exactly one AdMob template and one Audience Network layout are expected, and both keep a
        // non-zero width while empty.
        assertEquals(1, templates.size());
        assertNull(templates.get(0).nativeAd);   // the slot is laid out, with no ad in it
        assertTrue(templates.get(0).getWidth() > 0);
        List<NativeAdLayout> layouts = views(root, NativeAdLayout.class);
        assertEquals(1, layouts.size());
        assertEquals(0, layouts.get(0).getChildCount());
        assertTrue(layouts.get(0).getWidth() > 0);
    }

    static TangramActivity settings() throws Exception {
        TangramActivity activity = Robolectric.buildActivity(TangramActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TangramActivity.class).putExtra("id", "SCREEN.SETTINGS.REQUEST")).setup().get();
        assertNotNull(Await.value(() -> activity.bridge.screenObject, 20));
        return activity;
    }

    /** The player screen after the Settings card "Player ad: ..." chose net (SYSTEM.SET_CONFIG into "CCCONFIG"). */
    MusicPlayerViewActivity player(TangramActivity settings, String net) throws Exception {
        // The player_ad screen action stands in for the card choice; the wait ends only when the
        // preference holds net, so the player built next starts with the new value.
        settings.bridge.loadScreen("player_ad:" + net);
        assertNotNull(Await.value(() -> net.equals(RuntimeEnvironment.getApplication().getSharedPreferences("CCCONFIG",
                Context.MODE_PRIVATE).getString("NATIVE_ADS_NET", null)), 10));
        return Robolectric.buildActivity(MusicPlayerViewActivity.class).setup().get();
    }

    @Test
    public void thePlayersHeaderSlotAsksTheConfiguredNetworkAndShowsNothingOnNoFill() throws Exception {
        TangramActivity settings = settings();
        MusicPlayerViewActivity admob = player(settings, "ADMOB");
        // Idling inside the supplier keeps the looper moving between polls, and its checked
        // exception is wrapped because Supplier.get cannot throw one.
        assertNotNull(Await.value(() -> {
            try {
                AppHost.idle(100);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return admobSaidNoFill();
        }, 20));
        // With ADMOB the player keeps its adView but hides it after the no fill, and no Audience
        // Network layout is added.
        assertNotNull(admob.adView);
        assertEquals(View.GONE, admob.adView.getVisibility());
        assertEquals(0, views(admob.getWindow().getDecorView(), NativeAdLayout.class).size());

        MusicPlayerViewActivity fan = player(settings, "FAN");
        AppHost.idle(500);
        assertNotNull(Await.value(NativeAdsTest::audienceNetworkSaidNoFill, 20));
        // With FAN there is no adView; the slot is a single NativeAdLayout left empty.
        assertNull(fan.adView);
        List<NativeAdLayout> layouts = views(fan.getWindow().getDecorView(), NativeAdLayout.class);
        assertEquals(1, layouts.size());
        assertEquals(0, layouts.get(0).getChildCount());

        // After this clear, any Error entry can only come from the NO player.
        ShadowLog.clear();
        MusicPlayerViewActivity none = player(settings, "NO");
        AppHost.idle(500);
        assertNull(none.adView);
        assertEquals(0, views(none.getWindow().getDecorView(), NativeAdLayout.class).size());
        // With NO selected no network is asked, so nothing is logged under Error.
        assertEquals(0, ShadowLog.getLogsForTag("Error").size());
    }
}
