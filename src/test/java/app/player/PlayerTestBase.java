/*
 * Gives player tests a shared way to reach the player as the app does. Tests get at the player
 * through the PlaybackFacade singleton, whose musicPlayer exists only after a screen has bound the
 * service, so screen() comes first in each test. until() is the only pump: it advances the main
 * looper, starts any pending services through AppHost and sleeps so the player's own threads can
 * run. Script calls go through a new JsEngine for every test.
 */
package app.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.api.request.JsEngine;
import app.player.control.PlaybackFacade;
import live.coconut.react567.TangramActivity;
import start.AppHost;
import start.AppTestBase;

/** Runs the player as the app reaches it: screens that bind the service, script text through the JS engine's modules. */
public abstract class PlayerTestBase extends AppTestBase {
    /** Track JSON as a script passes it to PLAYER (PLAYER_API of the stand-in script resolves tone-a / tone-b). */
    public static String track(String id, String title) {
        // Builds a script object literal with unquoted keys and single-quoted values, so a title
        // must not contain a single quote; the artist becomes "Artist " plus the title, as the
        // notification test expects.
        return "{id:'" + id + "', title:'" + title + "', artist:'Artist " + title + "', isAudio:true, sourceType:'AUDIO', playerMoreQuery:'toast:more " + title + "'}";
    }

    public JsEngine engine;

    @org.junit.Before
    public void startPlayerHost() {
        // A new engine for each test, so script variables such as the info set by one test do not
        // carry over to the next.
        engine = new JsEngine();
    }

    /** Evaluates script text in a JS engine with the app's modules (PLAYER among them). */
    public Object js(String script) {
        // Every result comes back as its text, so callers compare strings or parse JSON made by
        // JSON.stringify.
        return engine.context.evaluateScript(script).toString();
    }

    public static PlaybackFacade facade() {
        return PlaybackFacade.Holder.INSTANCE;
    }

    public static MediaPlayerView view() {
        // The view that does the playing; it needs musicPlayer, so it can only be called once a
        // screen has bound the service.
        return facade().musicPlayer.playback;
    }

    /** Opens a script screen in a TangramActivity, which binds the player service as the app's screens do. */
    public static TangramActivity screen(String screenId) throws Exception {
        // The "id" extra chooses which script screen the activity loads.
        TangramActivity activity = Robolectric.buildActivity(TangramActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TangramActivity.class).putExtra("id", screenId)).setup().get();
        // The result is not checked, so a timeout only shows up later in the caller's own
        // assertions.
        until(() -> facade().musicPlayer != null && activity.bridge.screenObject != null, 20);
        return activity;
    }

    /** Lets the main looper (in 10 ms steps) and the player's threads run until {@code done}; false when time is up. */
    public static boolean until(BooleanSupplier done, int seconds) throws Exception {
        // The deadline is wall-clock time, not looper time; the long multiply keeps, for example,
        // 20 s as 20000 ms with no int overflow.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Checked before any idling, so a condition that already holds returns at once without
            // moving the clock.
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Runs each pass, so a service the app starts is created within one 10 ms step.
            AppHost.startServices();
            // The short sleep gives the player's background threads real time to run between
            // steps.
            Thread.sleep(2);
        }
        // One last check after the deadline, so a condition that turned true in the final pass
        // still counts.
        return done.getAsBoolean();
    }

    public static String title() {
        return facade().getCurrentMedia() == null ? null : facade().getCurrentMedia().title;
    }

    /** Whether the stand-in script logged this event (its screens' hooks log through FIREBASE.LOG_EVENT). */
    public static boolean logged(String name) {
        // The scan holds the list's lock, so additions made under the same lock cannot change it
        // in the middle of the scan.
        synchronized (analytics().events) {
            return analytics().events.stream().anyMatch(e -> e.name.equals(name));
        }
    }

    public static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted(Activity from) {
        // Looks at the activity's shadow first, then at the application's, where starts made from
        // the application context are recorded; each call uses up the intent it returns.
        Intent next = from == null ? null : shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
