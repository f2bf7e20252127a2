/*
 * Checks how the playing MediaPlayerView reacts to audio focus changes and to the becoming-noisy
 * broadcast. The HLS demo plays on repeat at real speed, so a pause shows as a position that stops
 * moving. The focus listener is taken from the last request recorded by Robolectric's AudioManager
 * shadow and called directly; view().state is expected to read 1 after every pause and 0 after a
 * resume.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MediaPlayerViewTest extends PlayerTestBase {

    @Test
    public void losingAudioFocusOrGettingNoisyPausesAndADuckResumes() throws Exception {
        // Opening a screen binds the player service, which facade().musicPlayer and view() need.
        screen("SCREEN.BROWSER.REQUEST");
        app.billing.purchase.DownloadBridgeTest.aacDecoder();
        // the HLS demo plays at real speed, so a pause shows in its position
        js("PLAYER.SET_REPEAT(2); PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([" + track("hls-demo", "One") + "], 0, false)");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A position above zero shows that playback has really started before the focus is taken
        // away.
        assertTrue(until(() -> view().player != null && view().isActive() && facade().getPosition() > 0, 20));
        // The listener in the last focus request is the view itself, as the next check confirms.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertEquals(view(), focus);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // until with a supplier that is always false works as a timed wait of the whole second.
        until(() -> false, 1);   // the player reports where it paused
        long at = facade().getPosition();
        until(() -> false, 1);
        // An unchanged position a second later shows the player has really stopped advancing.
        assertEquals(at, facade().getPosition());
        assertEquals(1, view().state);
        assertFalse(view().player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);   // a full loss does not resume by itself
        assertEquals(1, view().state);

        js("PLAYER.PLAY()");
        assertTrue(until(() -> view().player != null && view().isActive(), 5));
        // A duck pauses like the other losses, but unlike a full loss it resumes when focus comes
        // back.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(1, view().state);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0, view().state);
        long resumed = facade().getPosition();
        // A position that keeps growing after the gain shows that the resume actually plays.
        assertTrue(until(() -> facade().getPosition() > resumed, 5));

        // Sent through the application, so it reaches whichever receiver the view registered for
        // this action.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertTrue(until(() -> view().state == 1, 5));
        until(() -> false, 1);
        // The facade reports the paused state as well, not just the view.
        assertEquals(1, facade().getPlaybackState());
    }
}
