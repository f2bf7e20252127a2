/*
 * Plays the system's side of an Android process for app code run under Robolectric. It points the
 * app at the replacement server, creates the manifest's content providers and hands out the player
 * service's binder. It then drives the main looper while starting the services and activities the
 * app asked for. Services are kept in the shared services map, so each class is created once and
 * reused until the map is cleared, which AppTestBase does after each test. The order used is
 * server, createProviders, bindPlayerService, then run or idle. visibleTexts and screenshot read
 * the top activity's decor view once the loop stops.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callarel.myplayer.player.service.MusicPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

/**
 * The system's part of running the app under Robolectric, for the start command and the tests: the replacement server
 * with the settings that point the app at it, the bound player service, services the app starts, and activities the
 * app starts (Robolectric only records them).
 */
public final class AppHost {
    /** Services created for the app, by class. */
    public static final Map<Class<?>, Service> services = new HashMap<>();

    /**
     * No instances; all state lives in the static services map.
     */
    private AppHost() {
    }

    /** Starts the replacement server (once per JVM) and points the app's settings at it. */
    public static ReplacementServer server() throws Exception {
        // The server object is shared, but the settings are applied again on every call, once per
        // test setup and once by the start command.
        return ReplacementServer.shared().applySystemProperties();
    }

    /**
     * Creates the manifest's content providers, as the system does when the app's process starts (Robolectric does
     * not): ProcessLifecycleOwnerInitializer starts ProcessLifecycleOwner, which Application's observer hears.
     */
    public static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills providers from the manifest Robolectric loaded; a package with no
        // providers leaves the array null, hence the empty-array fallback below.
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            // info.name must be the full class name; a class that is not a ContentProvider fails
            // asSubclass with ClassCastException. Each provider is registered under its manifest
            // authority.
            Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
        }
    }

    /** Registers the player service's binder, as the system hands it to bindService. */
    public static MusicPlayer bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        // Reuses a player already made in this test, for example by startServices when the app
        // started it, so the bound and the started service are one object.
        MusicPlayer player = (MusicPlayer) services.get(MusicPlayer.class);
        if (player == null) {
            player = Robolectric.buildService(MusicPlayer.class).create().get();
            services.put(MusicPlayer.class, player);
        }
        // Robolectric gives this binder to every later bindService for that component, so the
        // app's connection receives the player's own onBind result; onBind gets a fresh empty
        // Intent.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayer.class), player.onBind(new Intent()));
        return player;
    }

    /** Starts the services the app asked to start since the last call. */
    public static void startServices() throws Exception {
        Intent intent;
        // Each call pops one recorded startService intent. The loop drains everything requested
        // since the last drain, including services started from inside an onStartCommand below.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without a component are skipped, since there is no class to create.
            if (intent.getComponent() == null) continue;
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = services.get(cls);
            if (service == null) {
                // create() runs onCreate once; later starts of the same class go to this instance,
                // as repeat starts reach a running service.
                service = Robolectric.buildService(cls, intent).create().get();
                services.put(cls, service);
            }
            // Flags 0 and start id 1 are passed on every call; the start id does not count up
            // across starts.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Launches the next activity the app started, if any; returns it, or null. */
    public static Activity launchNext(Activity top) throws Exception {
        // Starts made from the top activity are recorded on its shadow, and starts made with the
        // application context on the application's shadow, so both are checked, the top activity
        // first.
        Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
        if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return null;
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the new activity through create, start, postCreate and resume and makes it
        // visible; the previous activity is not paused or stopped.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Lets the main looper and the background threads run for about {@code millis}. */
    public static void idle(long millis) throws Exception {
        // The deadline is wall-clock time while each pass advances the looper 50 ms, so the two
        // clocks drift apart; the do loop always makes at least one pass, even for millis 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Starts services queued by the tasks that just ran, so their onStartCommand happens
            // in this same pass.
            startServices();
            // The short real sleep lets background threads post their results to the main looper.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until an activity of class {@code until} shows text, or the time is up; returns the top activity. */
    public static Activity run(Activity top, String until, long seconds) throws Exception {
        // The limit is converted to milliseconds; for example, 60 seconds gives a deadline 60 000
        // ms away.
        long deadline = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices();
            // A newly launched activity becomes top and the loop goes round again without
            // sleeping, so a chain of launches is followed quickly.
            Activity next = launchNext(top);
            if (next != null) {
                top = next;
                continue;
            }
            // Stops only when the top activity is of class until and shows some sized text. top
            // must not be null when no new activity was launched, so callers pass an activity that
            // is already set up.
            if (top.getClass().getName().equals(until) && !visibleTexts(top.getWindow().getDecorView()).isEmpty()) break;
            Thread.sleep(20);
        }
        // A final 500 ms of looper time lets pending work run whether the loop stopped on a match
        // or at the deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return top;
    }

    /** The texts of the visible text views under {@code view} that have a size. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // A text view with zero width or height shows nothing, so it is skipped even when it holds
        // text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getWidth() > 0 && view.getHeight() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, in child index order.
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
        }
        return texts;
    }

    /**
     * Draws the activity's decor view into an ARGB bitmap and writes it as a PNG to file, creating
     * the parent folders, then returns file. Math.max(1, ...) keeps the bitmap at least 1x1,
     * because createBitmap rejects a zero width or height, which a view without size has. Quality
     * 100 has no effect on PNG, which is lossless.
     */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

}
