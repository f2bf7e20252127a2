/*
 * End-to-end tests of the main tab screen and the screens its cards open, run under Robolectric.
 * Each test starts from the @Before state, in which TabbarActivity is set up and its first tab
 * shows the demo card, then drives it through ScreenDriver taps and script evaluation. Outcomes
 * are read back through polling helpers: analytics events, the latest toast, the latest showing
 * alert with a given title, and Robolectric's records of started activities and results.
 * Robolectric only records the activities the app starts, so tests build them from the recorded
 * intent to go on.
 */
package live.coconut.react567;

import static live.coconut.react567.ScreenDriver.tap;
import static live.coconut.react567.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import live.coconut.Await;
import live.coconut.react567.main.TabbarActivity;
import musiccloud.hdd.com.R;
import start.AppTestBase;

/** The main screen's tabs and the screens a user reaches by tapping its cards (the stand-in script's actions). */
public class ScreensTest extends AppTestBase {
    private static final String NO_APP = "No app found on your phone which can perform this action. Please contact support team";
    private TabbarActivity tabs;

    @Before
    public void mainScreen() throws Exception {
        tabs = Robolectric.buildActivity(TabbarActivity.class).setup().get();
        // Waiting for this text means the first tab's screen has loaded and rendered before any
        // test taps.
        until(root(tabs), "Play the demo tones");
    }

    private static android.view.View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static boolean logged(String event) throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Polls the recorded analytics events for one with the given name, until Await.value
        // yields a result within its limit of 10.
        return Await.value(() -> analytics.events.stream().anyMatch(e -> e.name.equals(event)), 10) != null;
    }

    private static String toast(String text) throws Exception {
        // The supplier answers null until the latest toast has exactly this text, so the wait ends
        // on that toast and not on an older one.
        return Await.value(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null, 10);
    }

    private static AlertDialog alert(String title) throws Exception {
        return Await.value(() -> {
            // Only the most recent alert counts, and only while it is showing and has the
            // requested title; a dismissed or differently titled dialog keeps the wait going.
            AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString()) ? d : null;
        }, 10);
    }

    @Test
    public void tabsAreMadeOnceAndKeptAndTellTheScriptWhenHiddenShownAndOnBack() throws Exception {
        BottomNavigationView bar = tabs.findViewById(R.id.botBar);
        bar.setSelectedItemId(R.id.navigation_search);
        until(root(tabs), "Search");
        // Leaving the first tab tells its script it is paused.
        assertTrue(logged("browser_pause"));
        Fragment search = tabs.searchFragment;
        // Visiting every other tab, each waited for by its heading, creates all five fragments
        // before search is shown again.
        int[] others = {R.id.navigation_podcast, R.id.navigation_favorite, R.id.navigation_more, R.id.navigation_discover};
        String[] heads = {"Podcasts", "My music", "Settings", "Discover"};
        for (int i = 0; i < others.length; i++) {
            bar.setSelectedItemId(others[i]);
            until(root(tabs), heads[i]);
        }
        bar.setSelectedItemId(R.id.navigation_search);
        until(root(tabs), "Search");
        // The same instance and a count of five show that tabs are made once and kept rather than
        // recreated on each switch. The first tab's text must also be hidden, not merely covered.
        assertSame(search, tabs.searchFragment);
        assertEquals(5, tabs.getSupportFragmentManager().getFragments().size());
        assertFalse(start.AppHost.visibleTexts(root(tabs)).contains("Play the demo tones"));
        assertTrue(logged("search_resume"));
        assertTrue(logged("settings_pause"));

        // Back goes to the shown tab's script, which logs its own back event.
        tabs.onBackPressed();
        assertTrue(logged("search_back"));
    }

    @Test
    public void aTapRunsTheCardsActionAnAlertsButtonsRunTheirs() throws Exception {
        tap(root(tabs), "Show a message");
        AlertDialog dialog = alert("Hello");
        assertNotNull(dialog);
        // Each button runs its own action, shown by its toast; the second tap opens a fresh alert
        // so the other button can be pressed.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(toast("Cancel pressed"));
        tap(root(tabs), "Show a message");
        alert("Hello").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(toast("OK pressed"));
    }

    @Test
    public void openNewScreenThenBack() throws Exception {
        tap(root(tabs), "Open a new screen");
        // The screen is opened by intent, with its screen id in the id extra. Robolectric only
        // records it, so the test builds the activity from that intent itself.
        Intent opened = Await.value(() -> shadowOf(tabs).getNextStartedActivity(), 10);
        assertEquals(TangramActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("SCREEN.DETAIL.REQUEST", opened.getStringExtra("id"));
        TangramActivity detail = Robolectric.buildActivity(TangramActivity.class, opened).setup().get();
        until(root(detail), "A new screen");
        tap(root(detail), "Go back");
        // The script's back action finishes the activity and logs the detail screen's back event.
        assertTrue(Await.value(detail::isFinishing, 10));
        assertTrue(logged("detail_back"));
    }

    @Test
    public void screenForResultAnswersTheCallerThroughBackResult() throws Exception {
        tap(root(tabs), "Pick a colour");
        ShadowActivity.IntentForResult asked = Await.value(() -> shadowOf(tabs).getNextStartedActivityForResult(), 10);
        // The request code, the result code 2 and the MESSAGE extra are what the picking screen
        // hands back. receiveResult then delivers them to the main screen, whose script answers
        // with a toast.
        assertEquals(2723, asked.requestCode);
        TangramActivity pick = Robolectric.buildActivity(TangramActivity.class, asked.intent).setup().get();
        tap(root(pick), "Red");
        assertTrue(Await.value(pick::isFinishing, 10));
        assertEquals(2, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("picked:red", result.getStringExtra("MESSAGE"));
        shadowOf(tabs).receiveResult(asked.intent, 2, result);
        assertNotNull(toast("You picked red"));
    }

    @Test
    public void bottomSheetShowsItsScreenAndATapClosesItAndRunsTheAction() throws Exception {
        tap(root(tabs), "More options");
        MaterialDialog sheet = Await.value(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (MaterialDialog) ShadowDialog.getLatestDialog() : null, 10);
        assertNotNull(sheet);
        // The sheet has its own window, so the tap searches the sheet's decor view rather than the
        // activity's.
        tap(sheet.getWindow().getDecorView(), "Say hello");
        assertFalse(sheet.isShowing());
        assertNotNull(toast("Hello"));
    }

    @Test
    public void shareOpensAChooserWithTheExtrasOrWithNoAppTheNoAppFoundScreen() throws Exception {
        tap(root(tabs), "Share this app");
        // No activity handles a send intent yet, so the tap ends in both the no-app toast and the
        // alert. Pressing OK closes the alert before the second try.
        assertNotNull(toast(NO_APP));
        assertNotNull(alert("No app found"));
        alert("No app found").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Registering an activity with a filter for plain-text sends lets the share intent
        // resolve.
        shadowOf(tabs.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(tabs.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        tap(root(tabs), "Share this app");
        // The chooser is read from the application's record of started activities. It wraps the
        // send intent, is titled Share and carries the app's message as text.
        Intent chooser = Await.value(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listen with Music Cloud", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openUrlOpensTheBrowserOrWithNoAppTheNoAppFoundScreen() throws Exception {
        tap(root(tabs), "Open the website");
        // By default Robolectric does not check that a started intent resolves, so the view intent
        // is simply recorded.
        Intent view = Await.value(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.com/"), view.getData());

        // From here on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, and the same tap must end in the no-app toast and alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(root(tabs), "Open the website");
        assertNotNull(toast(NO_APP));
        assertNotNull(alert("No app found"));
    }

    /** Pulls {@code layout} down as a user does: the spinner turns and its listener runs. */
    private static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is private, so it is read by reflection. setRefreshing(true) only
        // shows the spinner and does not call the listener.
        java.lang.reflect.Field listener = layout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void pullToRefreshReloadsTheScreenAndStopsTheSpinner() throws Exception {
        live.coconut.react567.main.TangramFragment discover = (live.coconut.react567.main.TangramFragment) tabs.discoverFragment;
        // Replacing the discover screen's data with a single card gives a state that a reload must
        // visibly undo.
        ScreenDriver.js(discover.bridge, "NATIVE.RELOAD_DATA_FROM({data: [card('x', [text('Nothing here', '')])]}, 0)");
        until(root(tabs), "Nothing here");
        // Only the original screen text coming back shows that the pull reloaded it, and the
        // spinner must be off afterwards.
        pull(discover.refreshLayout);
        until(root(tabs), "Play the demo tones");
        assertFalse(discover.refreshLayout.isRefreshing());

        // The detail screen is built straight from an intent carrying its screen id, and the same
        // replace, pull and restore round is run on it.
        TangramActivity detail = Robolectric.buildActivity(TangramActivity.class, new Intent().putExtra("id", "SCREEN.DETAIL.REQUEST")).setup().get();
        until(root(detail), "Go back");
        ScreenDriver.js(detail.bridge, "NATIVE.RELOAD_DATA_FROM({data: [card('x', [text('Nothing here', '')])]}, 0)");
        until(root(detail), "Nothing here");
        pull(detail.refreshLayout);
        until(root(detail), "Go back");
        assertFalse(detail.refreshLayout.isRefreshing());
    }

    @Test
    public void asyncAndPagedCardsLoadTheirCells() throws Exception {
        // the browser's last card is paged: its parts load as the list reaches it
        tap(root(tabs), "More: tone A");
        // Each tap scrolls lists until its text is bound, so both texts showing means the paged
        // card's parts were loaded as the list reached them.
        tap(root(tabs), "More: tone B");
        // the podcast tab's episodes card loads asynchronously
        ((BottomNavigationView) tabs.findViewById(R.id.botBar)).setSelectedItemId(R.id.navigation_podcast);
        // The episode text can be tapped only after the async card has filled its cells, and the
        // toast shows that the cell's action ran.
        tap(root(tabs), "Episode 2: Tone B");
        assertNotNull(toast("Playing Tone B"));

        // loads the script refuses: the async card is left not loaded (to load again), the paged one keeps its next part
        live.coconut.react567.main.TangramFragment podcast = (live.coconut.react567.main.TangramFragment) tabs.podcastFragment;
        // requestScreen is wrapped to count its calls. The screen is then reloaded with two cards
        // whose load ids have nothing to answer with, placed between two plain cards.
        ScreenDriver.js(podcast.bridge, "var asked = 0, ask = requestScreen; requestScreen = function (id) { asked++; return ask(id); };"
                + "NATIVE.RELOAD_DATA_FROM({data: [card('top', [text('Top', '')]), {type: 'container-oneColumn', id: 'bad', load: 'no_such_card', items: []},"
                + " {type: 'container-oneColumn', id: 'bad_page', load: 'no_such_page', loadType: 1, items: []}, card('end', [text('End', '')])]}, 0)");
        // Two requests, one per failing card, and both cards no longer loading mark both loads as
        // settled before their flags are read.
        assertTrue(app.player.PlayerTestBase.until(() -> "2".equals(ScreenDriver.js(podcast.bridge, "String(asked)"))
                && !podcast.engine.findCardById("bad").loading && !podcast.engine.findCardById("bad_page").loading, 10));
        assertFalse(podcast.engine.findCardById("bad").loaded);
        assertTrue(podcast.engine.findCardById("bad_page").hasMore);
    }

    @Test
    public void textInputShowsHintTypingStoresTextAndRunsItsActionsEnterSubmits() throws Exception {
        ((BottomNavigationView) tabs.findViewById(R.id.botBar)).setSelectedItemId(R.id.navigation_search);
        // This prompt marks the search screen as rendered. The field may still be appearing, so it
        // is polled for.
        until(root(tabs), "Type a title and press Enter");
        tangram.views.TangramEditText field = Await.value(() -> editText(root(tabs)), 10);
        assertEquals("Search tracks", field.getHint().toString());
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                tabs.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // The shown field has brought up the soft keyboard.
        assertTrue(Await.value(() -> shadowOf(imm).isSoftInputVisible(), 10));

        assertTrue(field.getWidth() > 0 && field.getHeight() > 0);   // the template gives the field its frame

        // Two appends check that every edit reaches the card, not just the last one: both the
        // card's extras and its first cell's extras hold the whole text.
        field.append("to");
        field.append("ne");
        live.coconut.react567.main.TangramFragment search = (live.coconut.react567.main.TangramFragment) tabs.searchFragment;
        assertEquals("tone", String.valueOf(search.engine.findCardById("search_box").extras.opt("text")));
        assertEquals("tone", String.valueOf(search.engine.findCardById("search_box").getCells().get(0).extras.opt("text")));
        // actionChanged (search_changed) keeps the query in the screen's DATA()
        assertNotNull(Await.value(() -> "tone".equals(ScreenDriver.js(search.bridge, "NATIVE.DATA().query")), 10));

        // the keyboard's "Done" key sends the action id TangramEditText labels (66)
        android.view.inputmethod.InputConnection keyboard = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        keyboard.performEditorAction(66);
        // Searching for tone lists both tones and leaves out the HLS demo track, and submitting
        // hides the keyboard.
        java.util.List<String> texts = until(root(tabs), "Tone B");
        assertTrue(texts.contains("Tone A"));
        assertFalse(texts.contains("HLS demo"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        field.getText().clear();   // the user deletes the text
        keyboard.performEditorAction(66);   // an empty search lists every track
        until(root(tabs), "HLS demo");

        // the screen reloaded from the box on, twice: a field bound again still runs actionChanged once an edit
        ScreenDriver.js(search.bridge, "var changes = 0, changed = ACTIONS.search_changed;"
                + " ACTIONS.search_changed = function () { changes++; changed(); };");
        // Each reload rebinds the search_box card to a fresh field with empty text. The loop waits
        // for each marker before the next reload.
        for (String reload : new String[]{"Reloaded", "Reloaded again"}) {
            ScreenDriver.js(search.bridge, "NATIVE.RELOAD_DATA_FROM({data: [card('search_box', [{type: 'MEditView', bindId: 'search_box',"
                    + " text: '', actionChanged: 'search_changed'}]), card('r', [text('" + reload + "', '')])]}, 1)");
            until(root(tabs), reload);
        }
        // One edit on the field that was rebound twice; the wait ends as soon as the counted
        // action has run at all.
        editText(root(tabs)).append("x");
        assertNotNull(Await.value(() -> !"0".equals(ScreenDriver.js(search.bridge, "String(changes)")), 10));
        // The extra idle gives any further calls from duplicate listeners time to run, so exactly
        // one change is required.
        start.AppHost.idle(500);
        assertEquals("1", ScreenDriver.js(search.bridge, "String(changes)"));
    }

    private static tangram.views.TangramEditText editText(android.view.View view) {
        // isShown requires the view and all its ancestors to be visible, so fields on hidden tabs
        // are skipped. The first match in child order wins.
        if (view instanceof tangram.views.TangramEditText && view.isShown()) return (tangram.views.TangramEditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                tangram.views.TangramEditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
