/*
 * Drives playback from script calls and screen cards and watches the result through the facade.
 * The demo tones last 1000 ms, so the tests can wait for a track to end, be replaced or pause at
 * its last position. The tests expect state 0 while playing, 1 after a pause or at the end of the
 * last track, and 4 after a stop; titles and the up-next list show how the queue moves.
 */
package app.player.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.player.PlayerTestBase;
import live.coconut.player.playerview.MusicPlayerViewActivity;
import live.coconut.react567.TangramActivity;
import server.ReplacementServer;

public class PlaybackFacadeTest extends PlayerTestBase {

    @Test
    public void playTracksOpensThePlayerAndPlaysTheTracksInTurn() throws Exception {
        TangramActivity browser = screen("SCREEN.BROWSER.REQUEST");
        browser.bridge.loadScreen("play_demo");   // the "Play the demo tones" card
        // under Robolectric the audio sink takes the whole PCM at once, so a 1 s tone plays through in a few polls
        assertTrue(until(() -> "Tone A".equals(title()) && facade().getDuration() == 1000, 20));
        // The media tag carries the script's track JSON, so the id comes back as the script gave
        // it.
        assertEquals("tone-a", ((JSONObject) facade().getCurrentMedia().tag).getString("id"));
        // The failure message lists every request, so a missing fetch shows which requests were
        // made.
        assertTrue(ReplacementServer.shared().requests().toString(), ReplacementServer.shared().requests().stream().anyMatch(r -> r.contains("/media/tone-a.wav")));
        // The play_demo card also opens the player screen.
        Intent opened = nextStarted(browser);
        assertEquals(MusicPlayerViewActivity.class.getName(), opened.getComponent().getClassName());
        // at the end of tone A tone B plays; at the end of the last one (repeat 0) the player pauses on it
        assertTrue(until(() -> "Tone B".equals(title()) && facade().getDuration() == 1000, 20));
        assertTrue(until(() -> facade().getPlaybackState() == 1, 20));
        assertEquals("Tone B", title());
        // Paused at 1000, the last position of a 1 s tone, so the track played to its end.
        assertEquals(1000, facade().getPosition());
    }

    @Test
    public void playTracksWithoutPlayerPlaysWithoutTheScreenWhichOpenAndShowPlayerOpen() throws Exception {
        TangramActivity podcasts = screen("SCREEN.PODCAST.REQUEST");
        podcasts.bridge.loadScreen("play_episode:tone-b");
        assertTrue(until(() -> "Tone B".equals(title()) && facade().getDuration() == 1000, 20));
        // PLAY_TRACKS_WITHOUT_PLAYER starts no activity.
        assertNull(nextStarted(podcasts));
        js("PLAYER.OPEN_PLAYER()");
        // A one-second wait lets the call reach the main looper before the started activity is
        // read.
        until(() -> false, 1);
        assertEquals(MusicPlayerViewActivity.class.getName(), nextStarted(podcasts).getComponent().getClassName());
        js("PLAYER.SHOW_PLAYER()");
        until(() -> false, 1);
        Intent shown = nextStarted(podcasts);
        assertEquals(MusicPlayerViewActivity.class.getName(), shown.getComponent().getClassName());
        // SHOW_PLAYER starts the screen in a new task; OPEN_PLAYER is only checked for its target
        // class.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aTrackWithoutAUrlIsPassedOver() throws Exception {
        screen("SCREEN.BROWSER.REQUEST");
        // The first track has no URL and is skipped, so Two plays in state 0.
        js("PLAYER.PLAY_TRACKS([" + track("no-such-track", "Gone") + ", " + track("tone-b", "Two") + "], 0, false)");
        assertTrue(until(() -> "Two".equals(title()) && facade().getPlaybackState() == 0, 20));
    }

    @Test
    public void playPauseSeekAndStopFromTheScript() throws Exception {
        screen("SCREEN.BROWSER.REQUEST");
        js("PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([" + track("tone-a", "One") + "], 0, false)");
        // the only track plays to its end, where the player pauses (repeat 0)
        assertTrue(until(() -> facade().getPlaybackState() == 1 && facade().getPosition() == 1000, 20));
        // Seeks while paused at the end; the position alone moves to 600.
        js("PLAYER.SEEK_TO(600)");
        assertTrue(until(() -> facade().getPosition() == 600, 5));
        // From 600 the remaining 400 ms play through and the player pauses again at 1000.
        js("PLAYER.PLAY()");
        assertTrue(until(() -> facade().getPosition() == 1000 && facade().getPlaybackState() == 1, 10));
        js("PLAYER.SET_REPEAT(2); PLAYER.PLAY()");   // now it plays the track again and again
        assertTrue(until(() -> facade().isPlaying(), 5));
        // paused as a round starts loading (a pause in the instant a round's end is reported is undone by the replay)
        Object round = view().player;
        assertTrue(until(() -> view().player != null && view().player != round, 5));
        js("PLAYER.PAUSE()");
        assertTrue(until(() -> facade().getPlaybackState() == 1, 5));
        // It stays paused for a whole second, so no replay undid the pause.
        until(() -> false, 1);
        assertEquals(1, facade().getPlaybackState());
        // Between rounds the player may be null, and either a null player or one that will not
        // play counts as paused.
        assertTrue(view().player == null || !view().player.getPlayWhenReady());
        js("PLAYER.STOP()");
        assertTrue(until(() -> facade().getPlaybackState() == 4, 5));
        // A stop releases the player object itself.
        assertNull(view().player);
    }

    @Test
    public void queueControlsFromTheScript() throws Exception {
        screen("SCREEN.BROWSER.REQUEST");
        // Three reuses tone-a, so the queue holds the same URL twice under different titles.
        js("PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([" + track("tone-a", "One") + "," + track("tone-b", "Two") + "," + track("tone-a", "Three") + "], 0, false)");
        assertTrue(until(() -> "One".equals(title()), 20));
        // Paused so the queue does not advance while it is edited.
        js("PLAYER.PAUSE()");
        // ADD_UPNEXT puts Four right behind the current One and ADD_LATER appends Five; the
        // up-next list leaves the current track out.
        js("PLAYER.ADD_UPNEXT([{source: " + track("tone-b", "Four") + "}]); PLAYER.ADD_LATER([{source: " + track("tone-a", "Five") + "}])");
        assertEquals(List.of("Four", "Two", "Three", "Five"), upNext());
        assertEquals("[\"Four\",\"Two\",\"Three\",\"Five\"]",
                js("JSON.stringify(PLAYER.MEDIA_UPNEXT().map(function (t) { return t.title; }))"));
        js("PLAYER.SET_SHUFFLE(true)");
        // Shuffle leaves the current track in place and reorders only the four upcoming ones, so
        // only their set is checked.
        assertEquals(1, facade().getShuffleMode());
        assertEquals("One", title());
        List<String> shuffled = upNext();
        assertEquals(new java.util.HashSet<>(List.of("Two", "Three", "Four", "Five")), new java.util.HashSet<>(shuffled));
        js("PLAYER.SET_SHUFFLE(false)");   // back to the order of the playlist
        assertEquals(List.of("Two", "Three", "Four", "Five"), upNext());
        js("PLAYER.SET_REPEAT(1)");
        assertEquals(1, facade().getRepeatMode());
        // The number counts from 1 among the upcoming tracks: with Two, Three, Four, Five up next,
        // 3 picks Four, which then plays and leaves Two, Three, Five.
        js("PLAYER.PLAY_NEXT(3)");   // moves the third upcoming one right behind the current one and plays it
        assertTrue(until(() -> "Four".equals(title()), 5));
        assertEquals(List.of("Two", "Three", "Five"), upNext());
        js("var info = null; PLAYER.MEDIA_INFO(function (data) { info = data; })");
        // MEDIA_INFO answers through a callback, so the test polls until the script variable has
        // been set.
        assertTrue(until(() -> !"null".equals(js("JSON.stringify(info)")), 5));
        JSONObject info = new JSONObject(js("JSON.stringify(info)").toString());
        assertEquals("Four", info.getJSONObject("currentMedia").getString("title"));
        assertEquals(1, info.getInt("repeat"));
        assertFalse(info.getBoolean("shuffle"));
    }

    private static List<String> upNext() {
        // The facade's playlist already leaves out the current track, so this is just the list of
        // upcoming titles.
        List<String> titles = new ArrayList<>();
        facade().getPlaylist().forEach(m -> titles.add(m.title));
        return titles;
    }
}
