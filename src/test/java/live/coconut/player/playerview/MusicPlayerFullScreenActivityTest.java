package live.coconut.player.playerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        Intent full = nextStarted(player);
        assertEquals(MusicPlayerFullScreenActivity.class.getName(), full.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MusicPlayerFullScreenActivity> controller =
                Robolectric.buildActivity(MusicPlayerFullScreenActivity.class, full).setup();
        MusicPlayerFullScreenActivity act = controller.get();
        assertEquals("One", act.titleView.getText().toString());
        assertTrue(until(() -> act.webController.screenObject != null, 10));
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
    }
}
