package live.coconut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import live.coconut.react567.main.TabbarActivity;
import musiccloud.hdd.com.R;
import start.AppHost;
import start.AppTestBase;

public class StartTest extends AppTestBase {
    @Test
    public void applicationSetsUpTheProcess() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertEquals(app, Application.instance);
        assertNotNull(Picasso.get());
        assertTrue(EventBus.getDefault().isRegistered(app));
        assertTrue(app.handlerThread.isAlive());
        assertEquals("MyHandlerThread", app.handlerThread.getName());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getBroadcastReceiver() == app.screenReceiver && r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void splashReachesTheMainScreenWithTheScriptsCards() throws Exception {
        Intent launch = new Intent().putExtra("action", "toast:hello");
        Activity splash = Robolectric.buildActivity(live.extra.SFlashActivity.class, launch).setup().get();
        Activity top = AppHost.run(splash, TabbarActivity.class.getName(), 30);
        assertEquals(TabbarActivity.class, top.getClass());
        assertTrue(splash.isFinishing());
        assertEquals("toast:hello", top.getIntent().getStringExtra("action"));
        BottomNavigationView bar = top.findViewById(R.id.botBar);
        assertEquals(5, bar.getMenu().size());
        List<String> texts = AppHost.visibleTexts(top.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Play the demo tones"));
    }
}
