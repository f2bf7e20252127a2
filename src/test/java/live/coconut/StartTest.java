/*
 * Covers the app's start: what the Application object sets up for the process, the splash screen's
 * path to the tab bar with its forwarded launch action, and the splash's behaviour when the script
 * server is unavailable. Each step waits through Await or AppHost rather than fixed sleeps. Script
 * availability is a switch on the shared ReplacementServer, so the failure test turns it back on
 * before it expects the tab bar.
 */
package live.coconut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.squareup.picasso.Picasso;
import com.tmall.wireless.tangram.TangramBuilder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import live.coconut.react567.main.TabbarActivity;
import musiccloud.hdd.com.R;
import start.AppHost;
import start.AppTestBase;
import server.ReplacementServer;

public class StartTest extends AppTestBase {
    @Test
    public void applicationSetsUpTheProcess() {
        // Robolectric creates the Application before the test runs, so the static instance must
        // already point at it.
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertEquals(app, Application.instance);
        assertNotNull(Picasso.get());
        assertTrue(EventBus.getDefault().isRegistered(app));
        assertTrue(TangramBuilder.isInitialized());
        assertTrue(app.handlerThread.isAlive());
        assertEquals("MyHandlerThread", app.handlerThread.getName());
        // Comparing the receiver by identity ties the ACTION_SCREEN_OFF registration to the
        // application's own screenReceiver and not to some other receiver with the same filter.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() == app.screenReceiver && r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void splashReachesTheMainScreenWithTheScriptsCards() throws Exception {
        Intent launch = new Intent().putExtra("action", "toast:hello");
        Activity splash = Robolectric.buildActivity(live.extra.SFlashActivity.class, launch).setup().get();
        // Waits up to 30 seconds for the tab bar activity to be reached from this splash.
        Activity top = AppHost.run(splash, TabbarActivity.class.getName(), 30);
        assertEquals(TabbarActivity.class, top.getClass());
        assertTrue(splash.isFinishing());
        assertEquals("toast:hello", top.getIntent().getStringExtra("action"));
        BottomNavigationView bar = top.findViewById(R.id.botBar);
        assertEquals(5, bar.getMenu().size());
        List<String> texts = AppHost.visibleTexts(top.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Play the demo tones"));
        // the forwarded action runs as a screen action
        assertEquals("hello", Await.value(ShadowToast::getTextOfLatestToast, 10));
    }

    @Test
    public void withoutTheScriptServerTheSplashRetriesThenOffersTryAgain() throws Exception {
        // With the script off, every script fetch fails until it is switched back on further down.
        ReplacementServer.shared().setScriptAvailable(false);
        Activity splash = Robolectric.buildActivity(live.extra.SFlashActivity.class).setup().get();
        // The first failure only shows a toast; the assertNull below shows that no dialog exists
        // yet.
        assertTrue(Await.value(() -> ShadowToast.getTextOfLatestToast() != null, 10));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There's something wrong with your internet connection"));
        assertNull(ShadowDialog.getLatestDialog());
        // the retry after 1 s fails too: the dialog
        long end = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) AppHost.idle(100);
        // Two toasts, one for the first failure and one for the retry, so exactly one retry ran
        // before the dialog appeared.
        assertEquals(2, ShadowToast.shownToastCount());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ReplacementServer.shared().setScriptAvailable(true);
        // The positive button, pressed with the script back on, has to lead the same splash on to
        // the tab bar.
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        assertEquals(TabbarActivity.class, AppHost.run(splash, TabbarActivity.class.getName(), 30).getClass());
    }
}
