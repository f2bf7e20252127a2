/*
 * Drives the floating mini player through the app's background and foreground cycle under
 * Robolectric. A player screen is set up and its web bridge starts the demo tones, then the
 * activity controller is paused and stopped to send the process to the background, and restarted
 * to bring it back. Each test inspects the window registered under KEY in FloatWindowManager's
 * static map, so dropWindows releases and clears every window after each test and no window
 * outlives its test. Overlay permission is set through ShadowSettings before playback starts, and
 * it decides whether a window is made at all.
 */
package app.norlalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.callarel.myplayer.player.floatwindow.FloatActivity;
import com.callarel.myplayer.player.model.MediaModel;
import com.media.player.sdk.floatwindow.FloatWindow;
import com.media.player.sdk.floatwindow.FloatWindowManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import app.permission.Listener;
import app.player.MediaPlayerView;
import app.player.control.PlaybackFacade;
import lib.player.core.media.events.MetadataChangedEvent;
import lib.player.core.media.events.PlayerStateEvent;
import live.coconut.Application;
import live.coconut.player.playerview.MusicPlayerViewActivity;
import live.coconut.react567.main.TabbarActivity;
import start.AppHost;
import start.AppTestBase;

/**
 * The floating mini player: the app's process-lifecycle observer hears ProcessLifecycleOwner
 * (started by the manifest's provider, which AppHost creates as the system does) as the player screen, the app's only
 * activity, stops and starts again, while the player plays the script's first demo tone on repeat: the
 * 1 s tones would otherwise change track within the test's idles, and the stopped player screen, still on the event
 * bus, detaches the player view for an audio track's metadata.
 */
public class FloatMiniPlayerTest extends AppTestBase {
    /**
     * The key the mini player's window is registered under in FloatWindowManager; the tap test
     * also finds it as the action of the intent that opens the app.
     */
    private static final String KEY = "_mnFloatV";
    /**
     * The tests read the current media, the playback state and the video output from this
     * singleton, not from the screens.
     */
    private final PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
    /**
     * Set by playing(); background() and foreground() drive this controller, so they only work
     * after playing() has run.
     */
    private ActivityController<MusicPlayerViewActivity> player;

    @After
    public void dropWindows() {
        // Loops over a copy so the map may change while windows are released; the clear afterwards
        // empties it whether or not release removed the entries.
        for (FloatWindow window : new ArrayList<>(FloatWindowManager.floatWindowMap.values())) window.release();
        FloatWindowManager.floatWindowMap.clear();
    }

    /** Opens the player and plays the demo tones (the first on repeat): the app is in the foreground. */
    private Application playing() throws Exception {
        // setup() takes the screen through create, start and resume, so the process is in the
        // foreground before anything plays.
        player = Robolectric.buildActivity(MusicPlayerViewActivity.class).setup();
        AppHost.idle(300);
        // Repeat mode 2 is set before play_demo starts the tones, so it already holds for the
        // first track.
        player.get().webBridge.loadScreen("repeat:2");
        player.get().webBridge.loadScreen("play_demo");
        // until the player screen has heard the track's metadata
        for (int i = 0; i < 50 && !shown(player.get()); i++) AppHost.idle(100);
        assertTrue("nothing plays", shown(player.get()));
        return Application.instance;
    }

    private boolean shown(MusicPlayerViewActivity screen) {
        // contentEquals compares the String title with the text view's CharSequence by content;
        // false while no media is current.
        return facade.getCurrentMedia() != null && facade.getCurrentMedia().title.contentEquals(screen.titleView.getText());
    }

    /** The system's Home: the player screen stops, and with it the process (ON_STOP comes 700 ms after the pause). */
    private void background() throws Exception {
        // Pause then stop, in the order the system uses, so the lifecycle observer sees a real
        // stop.
        player.pause().stop();
        // 1000 ms leaves 300 ms past the 700 ms delay before ON_STOP.
        AppHost.idle(1000);
    }

    private void foreground() throws Exception {
        // restart() then resume() brings the stopped screen back, which moves the process to the
        // foreground again.
        player.restart().resume();
        AppHost.idle(300);
    }

    @Test
    public void backgroundShowsTheMiniPlayerWithTheVideoAndForegroundReleasesIt() throws Exception {
        // Granted before playback so that the move to the background makes a window.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = playing();
        background();
        FloatMiniPlayer view = app.floatManager.floatView;
        FloatWindow window = FloatWindowManager.get(KEY);
        assertTrue(window.isShowing());
        assertTrue(view.isAttachedToWindow());
        assertEquals(1f, view.getAlpha(), 0.01f);
        // Converts dp to pixels; at 320 dpi the factor is 2, so the width is 250 and the height
        // 176.
        float dpi = app.getResources().getDisplayMetrics().densityDpi / 160f;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals((int) (125 * dpi), params.width);
        assertEquals((int) (88 * dpi), params.height);
        assertEquals(facade.getCurrentMedia().title, view.titleView.getText().toString());
        MediaPlayerView output = facade.musicPlayer.controller.playlistManager.player;
        // The player's output container is the mini player's display view, so the video has moved
        // into the window.
        assertSame(view.getDisplayView(), output.container);

        // the player's events reach the window: the spinner while loading, the title of the new track
        EventBus.getDefault().post(new PlayerStateEvent(2, 0, 0));
        assertEquals(View.VISIBLE, view.progressBar.getVisibility());
        EventBus.getDefault().post(new PlayerStateEvent(3, 0, 0));
        assertEquals(View.GONE, view.progressBar.getVisibility());
        // A model with only a title set is enough for the window to show the new title.
        MediaModel next = new MediaModel();
        next.title = "Next title";
        EventBus.getDefault().post(new MetadataChangedEvent(next));
        assertEquals("Next title", view.titleView.getText().toString());

        // back in the foreground the window goes and the video leaves it (the player screen takes it; audio detaches it)
        foreground();
        // Once in the foreground the key is gone from the map and the old window no longer shows.
        assertNull(FloatWindowManager.get(KEY));
        assertFalse(window.isShowing());
        assertFalse(view.isAttachedToWindow());
        // The output container is no longer the display view, which shows the video has left the
        // window.
        assertNotSame(view.getDisplayView(), output.container);

        // the released key is free again: the next background shows a new window
        background();
        // The same key now maps to a new, showing window, and the earlier view's display view
        // holds the video again.
        assertTrue(FloatWindowManager.get(KEY).isShowing());
        assertSame(view.getDisplayView(), output.container);
        // the window's video size reaches the view through its NorlaLioListener
        FloatWindowManager.get(KEY).setVideoSize(640, 360);
        assertEquals(640, view.videoWidth);
        assertEquals(360, view.videoHeight);
    }

    @Test
    public void tapOpensTheAppAndCloseStopsPlayback() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Application app = playing();
        background();
        FloatMiniPlayer view = app.floatManager.floatView;

        // The tap starts TabbarActivity from the application object, not from an activity, and
        // Android requires FLAG_ACTIVITY_NEW_TASK for that.
        view.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TabbarActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(KEY, open.getAction());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The close button stops playback; the 1000 ms idle lets the stop reach the facade and
        // remove the window.
        view.closeButton.performClick();
        AppHost.idle(1000);
        assertNull(FloatWindowManager.get(KEY));
        assertFalse(view.isAttachedToWindow());
        // State 4 is the same state PLAYER.STOP() reaches in the facade tests.
        assertEquals(4, facade.getPlaybackState());
    }

    @Test
    public void withoutOverlayPermissionPlaybackJustContinues() throws Exception {
        // Without the permission, going to the background must leave playback running and make no
        // window.
        ShadowSettings.setCanDrawOverlays(false);
        Application app = playing();
        background();
        assertNotNull(live.coconut.Await.value(facade::isPlaying, 5));
        // Neither a view nor a window is made when the overlay is not allowed.
        assertNull(app.floatManager.floatView);
        assertTrue(FloatWindowManager.floatWindowMap.isEmpty());
    }

    @Test
    public void permissionHintAndFloatActivityOpenTheOverlaySettings() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        // Uses its own controller instead of playing(), so nothing plays and the hint can be
        // tested alone.
        ActivityController<MusicPlayerViewActivity> controller = Robolectric.buildActivity(MusicPlayerViewActivity.class).setup();
        MusicPlayerViewActivity player = controller.get();
        View hint = player.floatHelperLayout;
        // A non-null parent means the hint is attached to the screen while the overlay is not
        // allowed.
        assertNotNull(hint.getParent());
        hint.performClick();
        // The hint asks for the overlay settings for a result, and the package URI points the
        // settings at this app.
        ShadowActivity.IntentForResult asked = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + player.getPackageName(), asked.intent.getDataString());
        // Granted before the result is delivered, so the check made when the screen returns
        // already sees the permission.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(player).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // After a pause and resume following the result, the hint has been detached.
        controller.pause().resume();
        assertNull(hint.getParent());

        // FloatActivity tells its callback: onStop when granted, onStart when not, and finishes
        List<String> heard = new ArrayList<>();
        // A static callback shared by every FloatActivity; it is reset to null at the end so that
        // later tests do not hear it.
        FloatActivity.callback = new Listener() {
            @Override public void onStart() { heard.add("start"); }
            @Override public void onStop() { heard.add("stop"); }
        };
        // Granted comes first, then refused, which is why the expected order is stop, then start.
        for (boolean granted : new boolean[]{true, false}) {
            // setup() alone makes the activity open the overlay settings; the test only delivers
            // the result.
            FloatActivity activity = Robolectric.buildActivity(FloatActivity.class).setup().get();
            ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
            ShadowSettings.setCanDrawOverlays(granted);
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
            assertTrue(activity.isFinishing());
        }
        assertEquals(List.of("stop", "start"), heard);
        FloatActivity.callback = null;
    }
}
