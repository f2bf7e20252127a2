package start;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.api.request.ScriptFetcher;
import app.player.control.PlaybackFacade;
import live.coconut.Application;

/**
 * Base of the tests that run the app: the replacement server is up and the app's settings point at it, the player
 * service is bound as the system binds it, and what the process keeps across one app's life (the Picasso singleton,
 * the event bus registration, the player facade, the kept script) is cleared after each test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void startHost() throws Exception {
        AppHost.server();
        AppHost.bindPlayerService();
    }

    @After
    public void clearProcess() throws Exception {
        Application app = Application.instance;
        if (app != null) {
            if (EventBus.getDefault().isRegistered(app)) EventBus.getDefault().unregister(app);
            ProcessLifecycleOwner.get().getLifecycle().removeObserver(app.observer);
            app.handlerThread.quitSafely();
        }
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        PlaybackFacade.Holder.INSTANCE.musicPlayer = null;
        ScriptFetcher.sharedInstance = null;
        AppHost.services.clear();
        server.ReplacementServer.shared().setScriptAvailable(true);
    }
}
