/*
 * Tests the sleep timer screen against real playback. playing() registers a recorder for the timer
 * broadcasts, opens the player screen and starts the demo tones on repeat, waiting until media is
 * current. The timer screen is then built from the intent that the timer icon or the script
 * starts. advance moves main-looper time forward, so countdown ticks and the final pause run
 * deterministically. The tests check the broadcast log, the pickers, the countdown text and the
 * shared PlaybackFacade.
 */
package live.coconut.sleeptimer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.player.control.PlaybackFacade;
import live.coconut.player.playerview.MusicPlayerViewActivity;
import musiccloud.hdd.com.R;
import start.AppHost;
import start.AppTestBase;

/** The sleep timer, opened from the player screen's timer icon and from the script's PLAYER.SHOW_SLEEPTIMER. */
public class SleepTimerActivityTest extends AppTestBase {
    /**
     * The process-wide facade, so the assertions see the same player that the screens drive.
     */
    private final PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
    private final List<String> heard = new ArrayList<>();
    private ActivityController<MusicPlayerViewActivity> player;

    /** The player screen, with the demo tones playing on repeat, and the TIMER_* broadcasts recorded as "ACTION time". */
    private MusicPlayerViewActivity playing() throws Exception {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a time extra is recorded with -1.
                heard.add(intent.getAction() + " " + intent.getLongExtra("time", -1));
            }
        };
        IntentFilter filter = new IntentFilter("TIMER_STARTED");
        filter.addAction("TIMER_COUNTDOWN");
        filter.addAction("TIMER_FINISHED");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
        player = Robolectric.buildActivity(MusicPlayerViewActivity.class).setup();
        AppHost.idle(300);
        // repeat:1 is loaded before play_demo so the tones keep playing while the tests advance
        // minutes of clock time.
        player.get().webBridge.loadScreen("repeat:1");
        player.get().webBridge.loadScreen("play_demo");
        // At most 50 rounds of 100 ms; the method returns even if no media became current.
        for (int i = 0; i < 50 && facade.getCurrentMedia() == null; i++) AppHost.idle(100);
        return player.get();
    }

    private SleepTimerActivity openFromTimerIcon(MusicPlayerViewActivity screen) {
        screen.timerImage.performClick();
        // The click only records the intent, so the timer activity is built from it here.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(SleepTimerActivity.class, intent).setup().get();
    }

    private static void advance(long millis) {
        // idleFor moves the paused main looper's clock forward and runs every task due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startCountsDownAndAtZeroPausesAndShowsTheWheelsAgain() throws Exception {
        MusicPlayerViewActivity screen = playing();
        SleepTimerActivity timer = openFromTimerIcon(screen);
        assertEquals(View.VISIBLE, timer.timerLayout.getVisibility());
        assertEquals(View.GONE, timer.countdownText.getVisibility());
        assertEquals(1, timer.hourPicker.getValue());
        assertEquals(30, timer.minutePicker.getValue());
        assertEquals("Start", timer.actionButton.getText().toString());

        // 0 h 1 min is 60,000 ms, the time the start broadcast carries.
        timer.minutePicker.setValue(1);
        timer.hourPicker.setValue(0);
        timer.actionButton.performClick();
        assertEquals("Stop", timer.actionButton.getText().toString());
        assertEquals(View.GONE, timer.timerLayout.getVisibility());
        assertEquals(View.VISIBLE, timer.countdownText.getVisibility());
        advance(1000);
        // After 1,000 ms, 59,000 ms are left, shown as 59 seconds. The recorded countdown values
        // 60,000 then 59,500 show a tick every 500 ms.
        assertEquals("00:00:59", timer.countdownText.getText().toString());
        assertEquals(List.of("TIMER_STARTED 60000", "TIMER_COUNTDOWN 60000", "TIMER_COUNTDOWN 59500"), heard.subList(0, 3));

        // the player screen's timer icon shows the running timer
        player.pause().resume();
        // Pausing and resuming the player screen refreshes its timer icon, which must be tinted
        // with the accent colour in SRC_ATOP mode while the timer runs.
        int accent = screen.getResources().getColor(R.color.colorAccent);
        assertEquals(new PorterDuffColorFilter(accent, PorterDuff.Mode.SRC_ATOP), screen.timerImage.getColorFilter());

        assertTrue(facade.isPlaying());
        // Another 60,000 ms passes zero. The last broadcast is then a finish with 0 left, playback
        // is paused and the wheels come back.
        advance(60000);
        assertEquals("TIMER_FINISHED 0", heard.get(heard.size() - 1));
        assertFalse(facade.isPlaying());
        assertEquals("Start", timer.actionButton.getText().toString());
        assertEquals(View.VISIBLE, timer.timerLayout.getVisibility());
        assertEquals(View.GONE, timer.countdownText.getVisibility());
    }

    @Test
    public void stopCancelsTheCountdownAndPlaybackGoesOn() throws Exception {
        SleepTimerActivity timer = openFromTimerIcon(playing());
        timer.hourPicker.setValue(23);
        timer.minutePicker.setValue(59);
        timer.actionButton.performClick();
        // advance(0) runs what the click posted without moving the clock. 23 h 59 min is
        // 82,800,000 + 3,540,000 = 86,340,000 ms.
        advance(0);
        assertEquals("TIMER_STARTED 86340000", heard.get(0));
        assertEquals("23:59:00", timer.countdownText.getText().toString());
        advance(65000);
        // 86,340,000 - 65,000 ms = 86,275,000 ms = 23 h 57 min 55 s
        assertEquals("23:57:55", timer.countdownText.getText().toString());
        timer.actionButton.performClick();
        advance(0);
        assertEquals("Start", timer.actionButton.getText().toString());
        assertEquals(View.VISIBLE, timer.timerLayout.getVisibility());
        assertEquals(View.GONE, timer.countdownText.getVisibility());
        // stopped with time left: the remaining time is kept, and nothing pauses
        String[] finished = heard.get(heard.size() - 1).split(" ");
        assertEquals("TIMER_FINISHED", finished[0]);
        // The remaining time is accepted anywhere in the last second up to 86,275,000 ms, the
        // value shown as 23:57:55.
        assertTrue(Long.parseLong(finished[1]) > 86274000 && Long.parseLong(finished[1]) <= 86275000);

        int count = heard.size();
        // Two more minutes bring no broadcast and no pause, so the stop cancelled the countdown.
        advance(120000);
        assertEquals(count, heard.size());
        assertTrue(facade.isPlaying());
    }

    @Test
    public void scriptShowSleepTimerOpensTheScreenAsANewTask() throws Exception {
        MusicPlayerViewActivity screen = playing();
        // Clearing older records makes sure the first started activity found below is the one the
        // script asked for.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.webBridge.loadScreen("sleep_timer");
        Intent started = null;
        // Polled for up to 30 rounds of 100 ms while the script runs.
        for (int i = 0; i < 30 && started == null; i++) {
            AppHost.idle(100);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(SleepTimerActivity.class.getName(), started.getComponent().getClassName());
        // The script's request must open the screen as a new task, shown by FLAG_ACTIVITY_NEW_TASK
        // on the recorded intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class, started).setup().get();
        assertFalse(timer.isFinishing());
        assertEquals(View.VISIBLE, timer.timerLayout.getVisibility());
    }
}
