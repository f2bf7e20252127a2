/*
 * Opens the detail screen in Robolectric and runs NATIVE calls through its bridge's JS engine,
 * checking their effects on the Tangram card list, on visible views, on started intents and on
 * dialogs. The reload helper builds a cards payload from the script's card and text helpers and
 * TEMPLATES, then reads the group ids from the engine's adapter after idling the main thread, so
 * each assertion sees the cards the previous call left. Each test gets a fresh screen from @Before
 * and starts from its two cards, detail_head and detail_main.
 */
package app.billing.purchase;

import static live.coconut.react567.ScreenDriver.js;
import static live.coconut.react567.ScreenDriver.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tmall.wireless.tangram.dataparser.concrete.Card;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import live.coconut.Await;
import live.coconut.react567.TangramActivity;
import start.AppHost;
import start.AppTestBase;

/** The NATIVE module's screen-data calls, run in a screen's JS engine as the stand-in script runs them. */
public class JsBridgeTest extends AppTestBase {
    private TangramActivity screen;

    @Before
    public void detailScreen() throws Exception {
        screen = Robolectric.buildActivity(TangramActivity.class, new Intent().putExtra("id", "SCREEN.DETAIL.REQUEST")).setup().get();
        // No test calls NATIVE before the screen's first text is shown, so the script has rendered
        // its first cards.
        until(root(), "A new screen");
    }

    private View root() {
        return screen.getWindow().getDecorView();
    }

    private List<String> cardIds() throws Exception {
        // Idles first so reload work posted to the main thread has reached the adapter before the
        // ids are read.
        AppHost.idle(200);
        List<String> ids = new ArrayList<>();
        for (Card card : screen.engine.getGroupBasicAdapter().getGroups()) ids.add(card.id);
        return ids;
    }

    /** Runs {@code call} with a cards payload {data: [one text card per id], templates: TEMPLATES}. */
    private List<String> reload(String call, String arg, String... ids) throws Exception {
        StringBuilder cards = new StringBuilder();
        // Each id becomes card('id',[text('id','')]), and a comma goes before every card but the
        // first, so ids a, b give card('a',[text('a','')]),card('b',[text('b','')]).
        for (String id : ids) cards.append(cards.length() > 0 ? "," : "").append("card('").append(id).append("',[text('").append(id).append("','')])");
        // arg is inserted into the script unquoted, so callers quote string arguments themselves,
        // as with 'a' in the REPLACE_ID calls.
        js(screen.bridge, "NATIVE." + call + "({data:[" + cards + "], templates: TEMPLATES}, " + arg + ")");
        return cardIds();
    }

    @Test
    public void reloadCallsInsertOrReplaceCardsAtTheirPositions() throws Exception {
        assertEquals(List.of("detail_head", "detail_main"), cardIds());
        // REPLACE: the new cards take the place of the one card at the index
        assertEquals(List.of("detail_head", "a", "b"), reload("RELOAD_DATA_REPLACE", "1", "a", "b"));
        // The ids alone do not prove the views changed: waiting for b's text and then finding a's
        // shows both new cards were rendered.
        assertTrue(until(root(), "b").contains("a"));
        // at the end nothing is replaced
        assertEquals(List.of("detail_head", "a", "b", "c"), reload("RELOAD_DATA_REPLACE", "3", "c"));
        // REPLACE_ID: at the (last) card with that id, the first card too; no such id replaces nothing
        assertEquals(List.of("detail_head", "x", "b", "c"), reload("RELOAD_DATA_REPLACE_ID", "'a'", "x"));
        assertEquals(List.of("y", "x", "b", "c"), reload("RELOAD_DATA_REPLACE_ID", "'detail_head'", "y"));
        // The list is unchanged: z is neither inserted nor appended.
        assertEquals(List.of("y", "x", "b", "c"), reload("RELOAD_DATA_REPLACE_ID", "'none'", "z"));
        // FROM: the new cards replace every card from the index on; 0 replaces the screen
        assertEquals(List.of("y", "x", "p", "q"), reload("RELOAD_DATA_FROM", "2", "p", "q"));
        assertEquals(List.of("z"), reload("RELOAD_DATA_FROM", "0", "z"));
        // The old head card's text is gone from the views, not only its id from the adapter.
        assertFalse(AppHost.visibleTexts(root()).contains("A new screen"));
    }

    @Test
    public void readDataByIdGivesTheCardsOrACellsExtrasInBounds() throws Exception {
        // Index -1 gives the card itself, while 0 and 1 give detail_main's cells' extras in order.
        assertEquals("detail_main", js(screen.bridge, "NATIVE.READ_DATA_BY_ID('detail_main', -1).id"));
        assertEquals("Go back", js(screen.bridge, "NATIVE.READ_DATA_BY_ID('detail_main', 1).title"));
        assertEquals("Play tone B", js(screen.bridge, "NATIVE.READ_DATA_BY_ID('detail_main', 0).title"));
        // js returns the script result as a string, so a null check is compared against "true";
        // index 2 is past detail_main's cells, and an unknown card id also gives null.
        assertEquals("true", js(screen.bridge, "NATIVE.READ_DATA_BY_ID('detail_main', 2) == null"));
        assertEquals("true", js(screen.bridge, "NATIVE.READ_DATA_BY_ID('no_such_card', -1) == null"));
    }

    @Test
    public void dataKeepsTheScreensStateAcrossCallsAndEngines() throws Exception {
        // Two separate DATA() calls write to one object, so DATA gives the screen's kept state,
        // not a fresh object per call.
        js(screen.bridge, "NATIVE.DATA().query = 'tone'; NATIVE.DATA().page = 2");
        assertEquals("tone 2", js(screen.bridge, "NATIVE.DATA().query + ' ' + NATIVE.DATA().page"));
        // the handler thread is replaced (a stuck call): a new engine, the state copied into it
        live.coconut.Application.instance.handlerThread.quitSafely();
        live.coconut.Application.instance.handlerThread = new android.os.HandlerThread("MyHandlerThread");
        live.coconut.Application.instance.handlerThread.start();
        // The handler is rebuilt on the new thread's looper only after start(), since getLooper
        // gives null for a thread that is not alive.
        live.coconut.Application.instance.handler = new android.os.Handler(live.coconut.Application.instance.handlerThread.getLooper());
        // The same read after the swap must give the same answer.
        assertEquals("tone 2", js(screen.bridge, "NATIVE.DATA().query + ' ' + NATIVE.DATA().page"));
    }

    @Test
    public void reloadFromRunsAScreenAndShowsItsAnswer() throws Exception {
        js(screen.bridge, "NATIVE.RELOAD_FROM('SCREEN.PICK.REQUEST', 1)");
        // Waiting for Red shows the pick screen has rendered in this activity.
        until(root(), "Red");
        // The cards are now the pick screen's, and the screenObject carries the pick screen's
        // onBackPressed action.
        assertEquals(List.of("pick_head", "pick_main"), cardIds());
        assertEquals("log:pick_back", screen.bridge.screenObject.getString("onBackPressed"));
    }

    @Test
    public void shareTurnsEachJsonExtraIntoItsIntentExtra() throws Exception {
        // An activity with a test.SHARE filter is registered so the package manager can resolve
        // the share intent.
        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Share");
        IntentFilter filter = new IntentFilter("test.SHARE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(sharer, filter);
        js(screen.bridge, "NATIVE.SHARE({action: 'test.SHARE', type: 'image/png', title: 'Send',"
                + " extras: {s: 'text', i: 3, d: 1.5, b: true, a: [1, true, 'x'], o: {k: 1}}})");
        // SHARE starts a chooser, and the share intent itself is carried in its EXTRA_INTENT.
        Intent chooser = Await.value(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("test.SHARE", share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("text", share.getStringExtra("s"));
        assertEquals(3, share.getIntExtra("i", 0));
        assertEquals(1.5, share.getDoubleExtra("d", 0), 0);
        assertTrue(share.getBooleanExtra("b", false));
        // Array items are turned into strings (1 to "1", true to "true"), and the nested object o
        // gets no extra at all.
        assertArrayEquals(new String[]{"1", "true", "x"}, share.getStringArrayExtra("a"));
        assertFalse(share.hasExtra("o"));
    }

    @Test
    public void progressHudShowsWithItsCaptionAndHides() throws Exception {
        js(screen.bridge, "NATIVE.SHOW_PROGESS_HUD(true, 'Loading')");
        // Polls for the latest dialog that is showing and has the caption among its texts,
        // returning null until then so the wait goes on.
        android.app.Dialog hud = Await.value(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.visibleTexts(d.getWindow().getDecorView()).contains("Loading") ? d : null;
        }, 10);
        assertNotNull(hud);
        js(screen.bridge, "NATIVE.SHOW_PROGESS_HUD(false, '')");
        // The wait ends when this same dialog object stops showing; no other dialog is checked.
        assertNotNull(Await.value(() -> !hud.isShowing(), 10));
    }

    @Test
    public void hudFromTheScriptsThreadShowsPleaseWaitAndHides() throws Exception {
        // the script's calls run on the app's handler thread
        live.coconut.Application.instance.handler.post(() -> js(screen.bridge, "NATIVE.SHOW_HUD(true)"));
        // SHOW_HUD takes no caption, so the text looked for is Please wait.
        android.app.Dialog hud = Await.value(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && AppHost.visibleTexts(d.getWindow().getDecorView()).contains("Please wait") ? d : null;
        }, 10);
        assertNotNull(hud);
        // Hiding is posted to the same handler thread that showed the dialog.
        live.coconut.Application.instance.handler.post(() -> js(screen.bridge, "NATIVE.SHOW_HUD(false)"));
        assertNotNull(Await.value(() -> !hud.isShowing(), 10));
    }

    @Test
    public void imagesLoadFromBase64AndFromUrls() throws Exception {
        // a 1x1 PNG inline, and the same image from the server
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
        // Rebuilds the screen from index 0 as one card with one ImageCell whose src is the inline
        // data.
        js(screen.bridge, "NATIVE.RELOAD_DATA_FROM({data: [card('img', [{type: 'ImageCell', src: '" + png + "'}])],"
                + " templates: TEMPLATES}, 0)");
        // image() gives null until an ImageView is found, so Await keeps retrying.
        ImageView image = Await.value(() -> image(root()), 10);
        // Waits until the view holds a BitmapDrawable, whose bitmap can be measured.
        assertNotNull(Await.value(() -> image.getDrawable() instanceof BitmapDrawable, 10));
        assertEquals(1, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // a 3x2 PNG from a URL (Picasso), served by this test on the loopback address
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // A width of 3, unlike the inline image's 1, tells the URL-loaded bitmap apart from the
        // image still shown.
        android.graphics.Bitmap.createBitmap(3, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bytes);
        // Port 0 lets the system pick a free port, read back from getAddress when the URL is
        // built.
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/dot.png", ex -> {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            // The exact byte count is sent as the length, so the body is written in one piece.
            ex.sendResponseHeaders(200, bytes.size());
            ex.getResponseBody().write(bytes.toByteArray());
            ex.close();
        });
        http.start();
        try {
            // Replacing at index 0 swaps the image card for one whose src points at this server.
            js(screen.bridge, "NATIVE.RELOAD_DATA_REPLACE({data: [card('img', [{type: 'ImageCell', src: 'http://"
                    + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/dot.png'}])], templates: TEMPLATES}, 0)");
            int width = 0;
            // Polls up to 100 times until the shown width is 3, since the 1-wide image may still
            // be on screen meanwhile.
            for (int i = 0; i < 100 && width != 3; i++) {
                AppHost.idle(100);   // Picasso's dispatcher batches its answers on the (still) clock
                ImageView shown = image(root());
                width = shown != null && shown.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() : 0;
            }
            assertEquals(3, width);
        } finally {
            // Stops the server even when the wait fails, freeing its port.
            http.stop(0);
        }
    }

    /**
     * Searches depth first in child order and returns the first visible ImageView; only the
     * ImageView's own visibility is checked, not that of its parents.
     */
    private static ImageView image(View view) {
        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE) return (ImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = image(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
