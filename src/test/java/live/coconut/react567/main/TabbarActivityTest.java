/*
 * Tests how the main tab activity handles its launch intent and recreation. One test checks that
 * the OPEN_MAIN_PLAYER action starts the player, and that the action extra runs as a toast of the
 * text after toast:, both at launch and through a later new intent. The other selects the search
 * tab, recreates the activity from saved state, then checks the selection and the fragment set.
 */
package live.coconut.react567.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import live.coconut.Await;
import live.coconut.player.playerview.MusicPlayerViewActivity;
import musiccloud.hdd.com.R;
import start.AppHost;
import start.AppTestBase;

/** Entries into the main screen: the player action, and action extras at launch and in new intents. */
public class TabbarActivityTest extends AppTestBase {
    @Test
    public void openMainPlayerOpensThePlayerAndActionExtrasRun() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), TabbarActivity.class)
                .setAction("OPEN_MAIN_PLAYER").putExtra("action", "toast:at launch");
        ActivityController<TabbarActivity> controller = Robolectric.buildActivity(TabbarActivity.class, launch).setup();
        assertEquals(MusicPlayerViewActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // The latest toast is null until one appears, and its arrival ends the wait.
        assertEquals("at launch", Await.value(ShadowToast::getTextOfLatestToast, 10));

        controller.newIntent(new Intent().putExtra("action", "toast:new intent"));
        // The launch toast is still the latest, so the wait matches the new text rather than any
        // toast.
        assertEquals("new intent", Await.value(() -> "new intent".equals(ShadowToast.getTextOfLatestToast())
                ? ShadowToast.getTextOfLatestToast() : null, 10));
    }

    @Test
    public void recreatedWithSavedStateItHoldsOnlyTheSelectedNewTab() throws Exception {
        ActivityController<TabbarActivity> controller = Robolectric.buildActivity(TabbarActivity.class).setup();
        controller.get().bottomNav.setSelectedItemId(R.id.navigation_search);
        // Idling lets the tab switch commit its fragment before state is saved.
        AppHost.idle(200);
        TabbarActivity tabs = controller.recreate().get();
        AppHost.idle(200);
        assertEquals(R.id.navigation_search, tabs.bottomNav.getSelectedItemId());
        // Only the search fragment is present after recreation; the other tabs are not brought
        // back.
        assertEquals(List.of(tabs.searchFragment), tabs.getSupportFragmentManager().getFragments());
    }
}
