/*
 * Feeds media button key events straight to RemoteControlReceiver while two tones play on repeat,
 * and checks that the headset button and play/pause toggle playback while next and previous move
 * through the queue. Repeat mode 2 keeps One playing until a button moves on, so each title change
 * comes from a press.
 */
package com.callarel.myplayer.player.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.player.PlayerTestBase;

public class RemoteControlReceiverTest extends PlayerTestBase {

    /**
     * Calls onReceive directly instead of broadcasting; each KeyEvent carries only an action and a
     * key code.
     */
    private static void press(int action, int keyCode) {
        // what the system delivers to the registered media button receiver
        new RemoteControlReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    @Test
    public void mediaButtonsTogglePlayPauseAndSkip() throws Exception {
        screen("SCREEN.BROWSER.REQUEST");
        js("PLAYER.SET_REPEAT(2); PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([" + track("tone-a", "One") + "," + track("tone-b", "Two") + "], 0, false)");
        assertTrue(until(() -> view().player != null && facade().isPlaying(), 20));
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);   // only the release acts
        assertTrue(facade().isPlaying());
        // Its release pauses, and the play/pause key then toggles back to playing; neither check
        // waits first.
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(1, facade().getPlaybackState());
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(facade().isPlaying());
        // Skips wait for the new title, since the next track has to load.
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(until(() -> "Two".equals(title()), 5));
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(until(() -> "One".equals(title()), 5));
    }
}
