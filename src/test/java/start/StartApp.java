/*
 * Run by hand as a Robolectric test, with native graphics so that the screenshot shows real
 * drawing. It sets up the host in the same order as AppTestBase, then hands the splash activity to
 * AppHost.run and prints what is on screen when run returns.
 */
package start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): runs the app as a user starts it, with Robolectric as its host. It starts the
 * replacement server and points the app at it, launches the launcher activity, lets the main looper and the background
 * threads run, launches each activity the app starts (the system's part, {@link AppHost}), and stops when the main
 * screen shows text or after a time limit. It prints the top activity and its visible texts, and writes a screenshot
 * to target/start.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The class name run waits for; if it never matches, every run waits the full time limit.
     */
    static final String MAIN = "live.coconut.react567.main.TabbarActivity";

    @Test
    public void start() throws Exception {
        AppHost.server();
        AppHost.createProviders();
        AppHost.bindPlayerService();
        // The splash activity is set up directly, as a launcher tap would start it; the limit
        // defaults to 60 seconds and can be changed with the start.seconds system property.
        Activity top = AppHost.run(Robolectric.buildActivity(live.extra.SFlashActivity.class).setup().get(), MAIN,
                Long.getLong("start.seconds", 60));
        System.out.println("Top activity: " + top.getClass().getName());
        for (String text : AppHost.visibleTexts(top.getWindow().getDecorView())) System.out.println("  text: " + text);
        System.out.println("Screenshot: " + AppHost.screenshot(top, new File("target/start.png")).getAbsolutePath());
    }
}
