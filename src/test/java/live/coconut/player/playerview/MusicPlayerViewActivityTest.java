/*
 * Drives the main player screen against the player facade: header texts and buttons, the up-next
 * list, script hooks and results, drag-to-dismiss and the track settings dialog. open builds the
 * activity, waits for both the music player and the page's screen object, starts a track list with
 * repeat mode 2, and waits until the view's player is active. Helpers compare drawables by bitmap,
 * find up-next rows by title after forcing a layout, and synthesize a drag.
 */
package live.coconut.player.playerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.player.PlayerTestBase;
import musiccloud.hdd.com.R;

public class MusicPlayerViewActivityTest extends PlayerTestBase {

    private MusicPlayerViewActivity open(String tracks) throws Exception {
        ActivityController<MusicPlayerViewActivity> controller = Robolectric.buildActivity(MusicPlayerViewActivity.class).setup();
        MusicPlayerViewActivity act = controller.get();
        assertTrue(until(() -> facade().musicPlayer != null && act.webBridge.screenObject != null, 20));
        js("PLAYER.SET_REPEAT(2); PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([" + tracks + "], 0, false)");
        assertTrue(until(() -> view().player != null && view().playWhenReady && view().isActive(), 20));
        return act;
    }

    /**
     * One and Three share tone-a, so the same media id appears twice under different titles.
     */
    private static final String THREE = track("tone-a", "One") + "," + track("tone-b", "Two") + "," + track("tone-a", "Three");

    @Test
    public void theHeaderShowsTheTrackAndItsControlsAct() throws Exception {
        MusicPlayerViewActivity act = open(THREE);
        assertTrue(until(() -> "One".contentEquals(act.titleView.getText()) && "Artist One".contentEquals(act.subTitleView.getText()), 5));
        // A max of 1000 matches the position the player reaches at the end of a tone further down.
        assertTrue(until(() -> act.seekBar.getMax() == 1000, 5));
        assertTrue(until(() -> sameDrawable(act.playButton.getDrawable(), act, R.drawable.ic_player_pause), 5));
        act.nextButton.performClick();
        assertTrue(until(() -> "Two".contentEquals(act.titleView.getText()), 5));
        act.prevButton.performClick();
        assertTrue(until(() -> "One".contentEquals(act.titleView.getText()), 5));
        act.playButton.performClick();
        // The first click on a playing track pauses it, and the second resumes it.
        assertEquals(1, facade().getPlaybackState());
        act.playButton.performClick();
        assertTrue(facade().isPlaying());
        act.repeatButton.performClick();   // 2 -> 0: the list plays on and pauses at the end of the last
        assertEquals(0, facade().getRepeatMode());
        assertTrue(until(() -> sameDrawable(act.repeatButton.getDrawable(), act, R.drawable.ic_repeat_black_24dp), 5));
        // With repeat 0 the list runs through Two to Three and then stops with state 1, and the
        // play icon comes back.
        assertTrue(until(() -> "Three".contentEquals(act.titleView.getText()) && facade().getPlaybackState() == 1, 10));
        assertTrue(until(() -> sameDrawable(act.playButton.getDrawable(), act, R.drawable.ic_player_play), 5));
        android.widget.SeekBar.OnSeekBarChangeListener seeking = shadowOf(act.seekBar).getOnSeekBarChangeListener();
        // The listener is called by hand with fromUser true, and the position must stay at Three's
        // end, 1000, until the thumb is released.
        seeking.onStartTrackingTouch(act.seekBar);
        act.seekBar.setProgress(600);
        seeking.onProgressChanged(act.seekBar, 600, true);
        assertEquals(1000, facade().getPosition());   // no seek while dragging
        seeking.onStopTrackingTouch(act.seekBar);   // the user lets go of the thumb
        // On release the bar's 600 becomes a seek to 600.
        assertTrue(until(() -> facade().getPosition() == 600, 5));
        act.playButton.performClick();
        // Played from 600, the track runs to its end at 1000, where repeat 0 leaves it.
        assertTrue(until(() -> facade().getPosition() == 1000, 5));
        // From 0, this first click gives 1.
        act.repeatButton.performClick();
        act.repeatButton.performClick();   // 1 -> 2
        assertTrue(until(() -> sameDrawable(act.repeatButton.getDrawable(), act, R.drawable.ic_repeat_one_black_24dp), 5));
        act.shuffleButton.performClick();
        assertEquals(1, facade().getShuffleMode());
    }

    @Test
    public void theUpNextListPlaysARowAndOpensItsMore() throws Exception {
        MusicPlayerViewActivity act = open(THREE);
        // The up-next list holds the two tracks after One, and row() returns null until Three's
        // row has been laid out.
        assertTrue(until(() -> act.adapter.getData().size() == 2 && row(act, "Three") != null, 5));
        // A row's accessory opens that track's more action, which the page answers with a toast of
        // "more " plus the title.
        row(act, "Two").findViewById(R.id.accessoryFrameView).performClick();
        assertTrue(until(() -> "more Two".equals(ShadowToast.getTextOfLatestToast()), 5));
        row(act, "Three").performClick();
        assertTrue(until(() -> "Three".contentEquals(act.titleView.getText()), 5));
        // The header's more button acts on the current track, which is now Three.
        act.moreImage.performClick();
        assertTrue(until(() -> "more Three".equals(ShadowToast.getTextOfLatestToast()), 5));
        View youtube = act.findViewById(R.id.btYb);
        assertEquals(View.GONE, youtube.getVisibility());
        // A YOUTUBE track with a youtubeLink makes the button visible, and a click hands the link
        // to an ACTION_VIEW intent.
        js("PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([{id:'tone-b', title:'Clip', sourceType:'YOUTUBE', youtubeLink:'https://www.youtube.com/watch?v=x'}], 0, false)");
        assertTrue(until(() -> youtube.getVisibility() == View.VISIBLE, 5));
        youtube.performClick();
        Intent view = nextStarted(act);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=x", view.getDataString());
    }

    @Test
    public void scriptHooksResultsAndDragToDismiss() throws Exception {
        ActivityController<MusicPlayerViewActivity> controller = Robolectric.buildActivity(MusicPlayerViewActivity.class).setup();
        MusicPlayerViewActivity act = controller.get();
        assertTrue(until(() -> act.webBridge.screenObject != null, 20));
        controller.pause().resume();
        assertTrue(until(() -> logged("player_pause") && logged("player_resume"), 5));
        // Both entry points feed actions to the page; here the result uses request code 2723 and
        // carries the action in the MESSAGE extra.
        act.onMessage("toast:from a sheet");
        assertTrue(until(() -> "from a sheet".equals(ShadowToast.getTextOfLatestToast()), 5));
        act.onActivityResult(2723, Activity.RESULT_OK, new Intent().putExtra("MESSAGE", "toast:from a screen"));
        assertTrue(until(() -> "from a screen".equals(ShadowToast.getTextOfLatestToast()), 5));
        // (the timer icon: SleepTimerActivityTest; the overlay hint: FloatMiniPlayerTest)
        drag(act.haulerView, act.haulerView.getHeight());
        assertTrue(act.isFinishing());
        // The page's back hook is still reached after the activity has begun finishing.
        act.onBackPressed();
        assertTrue(until(() -> logged("player_back"), 5));
    }

    @Test
    public void theSettingsButtonListsTheTracksAndAPickOverridesTheSelection() throws Exception {
        MusicPlayerViewActivity act = open(track("tone-a", "One"));
        assertTrue(until(() -> view().trackSelector.getCurrentMappedTrackInfo() != null, 5));
        act.settingButton.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, DialogListExtKt.getListAdapter(dialog).getItemCount());   // the tone's one audio track
        MappingTrackSelector.MappedTrackInfo info = view().trackSelector.getCurrentMappedTrackInfo();
        int audio = -1;
        // Finds the renderer of type 1, ExoPlayer's audio type; if there are several, the last one
        // wins, and audio stays -1 if there is none.
        for (int r = 0; r < info.getRendererCount(); r++) if (view().player.getRendererType(r) == 1) audio = r;
        ((com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter) DialogListExtKt.getListAdapter(dialog)).itemClicked(0);
        assertTrue(view().trackSelector.getParameters().hasSelectionOverride(audio, info.getTrackGroups(audio)));
    }

    private static boolean sameDrawable(android.graphics.drawable.Drawable shown, Activity act, int res) {
        // a tinted button's drawable is a mutated copy, which keeps the resource's bitmap
        return shown instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap()
                == ((android.graphics.drawable.BitmapDrawable) act.getResources().getDrawable(res)).getBitmap();
    }

    /** The up-next row showing this title, or null. */
    private static View row(MusicPlayerViewActivity act, String title) {
        // RecyclerView has children only for rows that are laid out, so a 480 by 4000 layout
        // creates every row.
        act.recyclerView.layout(0, 0, 480, 4000);   // tall enough for the header and every row
        for (int i = 0; i < act.recyclerView.getChildCount(); i++) {
            View child = act.recyclerView.getChildAt(i);
            TextView text = child.findViewById(R.id.tvTitle);
            // contentEquals compares characters whatever CharSequence type the TextView holds.
            if (text != null && title.contentEquals(text.getText())) return child;
        }
        return null;
    }

    private static void drag(ViewGroup view, float distance) {
        // One gesture: a down at (10, 10), four moves 10 ms apart that each add a quarter of the
        // distance, and an up at 10 + distance after 50 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 4; i++) {
            // For a distance of 800 the moves reach y = 210, 410, 610 and 810.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + distance * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }
}
