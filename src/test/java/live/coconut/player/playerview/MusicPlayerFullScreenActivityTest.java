/*
 * Tests the full-screen player: opening it from the player screen's button, its controls and
 * script hooks, the artwork shown for audio-only playback, and the touch handling on its control
 * layer. Playback is started through js script calls, and the until helper polls for each change
 * of state. The second test writes its own silent WAV, so seeks of five seconds have room on both
 * sides.
 */
package live.coconut.player.playerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.player.PlayerTestBase;

public class MusicPlayerFullScreenActivityTest extends PlayerTestBase {

    @Test
    public void theFullScreenPlayerOpensFromThePlayerScreenWithItsControlsAndHooks() throws Exception {
        MusicPlayerViewActivity player = Robolectric.buildActivity(MusicPlayerViewActivity.class).setup().get();
        assertTrue(until(() -> facade().musicPlayer != null, 20));
        js("PLAYER.SET_REPEAT(2); PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([" + track("tone-a", "One") + "," + track("tone-b", "Two") + "], 0, false)");
        assertTrue(until(() -> view().player != null && view().playWhenReady && view().isActive(), 20));
        player.fullScreenButton.performClick();
        // Robolectric does not launch the started intent by itself, so the test builds the
        // full-screen activity from the intent that the click produced.
        Intent full = nextStarted(player);
        assertEquals(MusicPlayerFullScreenActivity.class.getName(), full.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MusicPlayerFullScreenActivity> controller =
                Robolectric.buildActivity(MusicPlayerFullScreenActivity.class, full).setup();
        MusicPlayerFullScreenActivity act = controller.get();
        assertEquals("One", act.titleView.getText().toString());
        assertTrue(until(() -> act.webController.screenObject != null, 10));
        // Pausing and resuming the controller must reach the page's hooks, which log
        // fullplayer_pause and fullplayer_resume.
        controller.pause().resume();
        assertTrue(until(() -> logged("fullplayer_pause") && logged("fullplayer_resume"), 10));
        act.nextButton.performClick();
        assertTrue(until(() -> "Two".contentEquals(act.titleView.getText()), 5));
        act.playButton.performClick();
        assertEquals(1, facade().getPlaybackState());
        act.repeatButton.performClick();   // 2 -> 0
        assertEquals(0, facade().getRepeatMode());
        act.onBackPressed();
        assertTrue(until(() -> logged("fullplayer_back"), 5));

        // audio-only (the SYSTEM config "AUDIO" = 1): the track's artwork in place of the video
        js("SYSTEM.SET_CONFIG('AUDIO', 1); PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([{id:'tone-a', title:'Art', isAudio:true, artwork:'"
                + server.ReplacementServer.shared().mediaUrl("artwork.png") + "'}], 0, false)");
        assertTrue(until(() -> "Art".equals(title()), 10));
        // Built from the earlier intent only after title() shows Art, so the new activity opens on
        // the audio-only track.
        MusicPlayerFullScreenActivity audio = Robolectric.buildActivity(MusicPlayerFullScreenActivity.class, full).setup().get();
        assertTrue(until(() -> audio.videoContainer.getChildCount() == 1 && audio.videoContainer.getChildAt(0) instanceof
                android.widget.ImageView && ((android.widget.ImageView) audio.videoContainer.getChildAt(0)).getDrawable() != null, 10));
    }

    /** A silent 16-bit mono 8 kHz WAV of {@code seconds}, long enough to seek 5 s both ways. */
    private static File silence(int seconds) throws Exception {
        File file = File.createTempFile("silence", ".wav");
        file.deleteOnExit();
        // At 16000 bytes per second, 12 seconds give 192000 data bytes, and the RIFF size is that
        // plus the 36 header bytes that follow the size field.
        int bytes = seconds * 16000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // Integer.reverseBytes turns DataOutputStream's big-endian ints into the little-endian
            // order that the WAV header needs.
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVEfmt ");
            for (int v : new int[]{16, 0x10001, 8000, 16000, 0x100002}) out.writeInt(Integer.reverseBytes(v));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            // All-zero 16-bit samples are silence.
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** Finger down and up at x, mid-height (and again 150 ms later for a double tap), as the screen delivers them. */
    private static void tap(View view, float x, boolean twice) {
        // Down and up share t as their down time, so they form one gesture, with the up 50 ms
        // after the down.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        for (int i = 0; i < (twice ? 2 : 1); i++, t += 150) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void controlsFadeAndToggleOnATapAndADoubleTapSeeksBackOrAhead() throws Exception {
        MusicPlayerFullScreenActivity act = Robolectric.buildActivity(MusicPlayerFullScreenActivity.class).setup().get();
        assertTrue(until(() -> facade().musicPlayer != null, 20));
        String path = silence(12).getAbsolutePath();
        js("PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([{id:'" + path + "', title:'Long', isAudio:true, sourceType:'AUDIO'}], 0, false)");
        // A duration of 12000 ms shows that the generated 12-second file was loaded.
        assertTrue(until(() -> facade().getDuration() == 12000, 20));
        js("PLAYER.PAUSE(); PLAYER.SEEK_TO(3000)");
        assertTrue(until(() -> facade().getPosition() == 3000, 5));
        View controls = act.rootContainer;
        // The width must be non-zero, because the tap positions below are fractions of it.
        assertTrue(until(() -> controls.getAlpha() == 0f && controls.getWidth() > 0, 5));   // faded on open
        tap(controls, 10, false);
        assertTrue(until(() -> controls.getAlpha() == 1f, 5));
        tap(controls, 10, false);
        assertTrue(until(() -> controls.getAlpha() == 0f, 5));
        tap(controls, controls.getWidth() * 0.75f, true);   // right half: +5 s
        assertTrue(until(() -> facade().getPosition() == 8000, 5));
        tap(controls, controls.getWidth() * 0.25f, true);   // left half: -5 s
        assertTrue(until(() -> facade().getPosition() == 3000, 5));
        tap(controls, controls.getWidth() * 0.25f, true);   // not past the start
        // 3000 minus 5000 would be negative, so the position stops at 0.
        assertTrue(until(() -> facade().getPosition() == 0, 5));
    }
}
