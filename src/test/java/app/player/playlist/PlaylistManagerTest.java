/*
 * Builds a MediaPlayerView and a PlaylistManager directly, with no service, so the queue rules can
 * be tested without playback. Five tracks A to E form the playlist and the first three the queue;
 * a test sets currentIndex and fires the view's completion callback to act as the end of a track.
 * The static reorder is called on its own with a current index, a shuffle flag and a start index.
 */
package app.player.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.callarel.myplayer.player.model.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.player.Loader;
import app.player.MediaPlayerView;
import start.AppTestBase;

/** The queue rules: moving the index under each repeat mode, shuffling and unshuffling what is up next. */
public class PlaylistManagerTest extends AppTestBase {
    private MediaPlayerView view;
    private PlaylistManager manager;
    private final List<MediaModel> tracks = new ArrayList<>();

    @Before
    public void setUp() {
        // Only this manager drives the view, so view.currentMedia and view.state show what the
        // manager decided.
        view = new MediaPlayerView(RuntimeEnvironment.getApplication(), Loader.class);
        manager = new PlaylistManager(view);
        for (String title : Arrays.asList("A", "B", "C", "D", "E")) {
            MediaModel m = new MediaModel();
            m.title = title;
            m.path = title;
            tracks.add(m);
        }
        manager.playlist = new ArrayList<>(tracks);
        // The index moves within the queue, so index 2, which holds C, is the last track here.
        manager.queue = new ArrayList<>(tracks.subList(0, 3));
    }

    private void endOfTrackAt(int index) {
        manager.currentIndex = index;
        // The completion callback decides the next index from the repeat mode, just as the end of
        // a real track does.
        view.callback.onPlaybackCompleted();
    }

    @Test
    public void repeatOffPlaysTheNextAndPausesOnTheLast() {
        endOfTrackAt(0);
        assertEquals(1, manager.currentIndex);
        assertSame(tracks.get(1), view.currentMedia);
        assertEquals(0, view.state);
        // From the last index with repeat off the index stays at 2 and the view pauses in state 1.
        endOfTrackAt(2);
        assertEquals(2, manager.currentIndex);
        assertEquals(1, view.state);
    }

    @Test
    public void repeatAllWrapsAndRepeatOneReplays() {
        // Mode 1 wraps from the last index to 0; mode 2 replays the same index and keeps playing.
        manager.repeatMode = 1;
        endOfTrackAt(2);
        assertEquals(0, manager.currentIndex);
        assertSame(tracks.get(0), view.currentMedia);
        manager.repeatMode = 2;
        endOfTrackAt(1);
        assertEquals(1, manager.currentIndex);
        assertEquals(0, view.state);
    }

    @Test
    public void nextAndPreviousWrapAtTheEndAndStopAtTheStart() {
        manager.currentIndex = 2;
        // Next from the last index wraps to 0, and previous from 0 stays at 0 with playback going
        // on.
        manager.moveIndex(1, true);
        assertEquals(0, manager.currentIndex);
        manager.moveIndex(-1, true);
        assertEquals(0, manager.currentIndex);
        assertEquals(0, view.state);
        // An index of -1 is left alone, so next does not start a playlist by itself.
        manager.currentIndex = -1;   // no playlist started yet
        manager.moveIndex(1, true);
        assertEquals(-1, manager.currentIndex);
    }

    @Test
    public void shuffleReordersOnlyWhatIsUpNextAndUnshuffleRestoresThePlaylistOrder() {
        manager.queue = new ArrayList<>(tracks);
        List<MediaModel> seen = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // With current index 1, positions 0 and 1 stay as they are and only 2 to 4 are
            // shuffled among themselves.
            PlaylistManager.reorder(manager.playlist, manager.queue, 1, true, 0);
            assertEquals(tracks.subList(0, 2), manager.queue.subList(0, 2));
            assertEquals(new HashSet<>(tracks.subList(2, 5)), new HashSet<>(manager.queue.subList(2, 5)));
            seen.add(manager.queue.get(2));
        }
        // Over twenty shuffles the third slot must not always hold the same track.
        assertNotEquals(1, new HashSet<>(seen).size());
        // Unshuffling puts the queue back in playlist order.
        PlaylistManager.reorder(manager.playlist, manager.queue, 1, false, 0);
        assertEquals(tracks, manager.queue);
        // a playlist started at index 3: the items before it rank after the rest
        manager.queue = new ArrayList<>(Arrays.asList(tracks.get(3), tracks.get(0), tracks.get(4), tracks.get(1), tracks.get(2)));
        // With start index 3 the order counts from D: D and E come first, then A, B, C wrap to the
        // end, giving D, E, A, B, C.
        PlaylistManager.reorder(manager.playlist, manager.queue, 0, false, 3);
        assertEquals(Arrays.asList(tracks.get(3), tracks.get(4), tracks.get(0), tracks.get(1), tracks.get(2)), manager.queue);
    }
}
