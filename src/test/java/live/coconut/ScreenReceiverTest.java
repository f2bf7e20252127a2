/*
 * Checks that a screen-off broadcast ends in a ScreenOff analytics event. The bridge is awaited
 * first and earlier events are cleared, so only this broadcast's effect can end the wait.
 */
package live.coconut;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import start.AppTestBase;

public class ScreenReceiverTest extends AppTestBase {
    @Test
    public void screenOffRunsTheApplicationScreensAction() throws Exception {
        Application app = Application.instance;
        app.getBridge();
        assertNotNull(Await.value(() -> app.bridge, 10));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        analytics.events.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(Await.value(() -> analytics.events.stream().anyMatch(e -> e.name.equals("ScreenOff")), 10));
    }
}
