/*
 * Exercises the DATABASE, DATABASE2 and OLDDATA script modules by evaluating JavaScript in a
 * JsEngine and reading back what a callback leaves in the global out. call resets out, runs the
 * module call, polls until the callback has set it, and returns it as JSON text that the tests
 * parse with org.json. DATABASE works on one store, while DATABASE2 takes a database name first.
 * OLDDATA reads an MZDatabase that oldPlaylists writes directly through Couchbase Lite. A fresh
 * engine is built before each test, and newDatabaseProcess followed by a new engine acts as a
 * restart that must still find the saved documents.
 */
package app.billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.MutableDocument;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.api.request.JsEngine;
import live.coconut.Await;
import live.coconut.react567.main.TabbarActivity;
import start.AppHost;
import start.AppTestBase;

/** DATABASE, DATABASE2 and OLDDATA as a script calls them, on the Couchbase Lite stand-in. */
public class DatabaseModuleTest extends AppTestBase {
    /**
     * Replaced before each test and again after a restart, so script globals such as out never
     * carry over.
     */
    JsEngine engine;

    @Before
    public void newEngine() {
        engine = new JsEngine();
    }

    String js(String script) {
        // The result is turned into text, so an unset variable's typeof comes back as the string
        // undefined, which call relies on.
        return engine.context.evaluateScript(script).toString();
    }

    /** Runs a module call whose callback sets {@code out}; gives out as JSON once the callback has run. */
    String call(String call) throws Exception {
        // out is reset first, so a value left by the previous call cannot end this wait.
        js("var out = undefined; " + call);
        // While out is undefined the lambda gives null and Await keeps polling. Otherwise out is
        // stringified, so DELETE_DOC's 0 comes back as "0" and an empty result list as "[]".
        String v = Await.value(() -> "undefined".equals(js("typeof out")) ? null : js("JSON.stringify(out)"), 10);
        // The pause keeps two documents saved back to back from sharing a stamp, which the
        // newest-first and update-after-create assertions depend on.
        Thread.sleep(3); // the next document is stamped later
        return v;
    }

    static JSONObject doc(JSONArray docs, int i) throws Exception {
        return docs.getJSONObject(i);
    }

    /** A callback setting out to its argument. */
    static final String CB = "function (r) { out = r; });";

    @Test
    public void aScriptAddsFindsUpdatesAndDeletesDocuments() throws Exception {
        // Both add calls must answer with the same quoted JSON string, which shows the callback
        // ran after the save.
        assertEquals("\"\"", call("DATABASE.ADD_DOC('s1', 'song', {title: 'One'}, " + CB));
        assertEquals("\"\"", call("DATABASE.ADD_DOCS([{docId: 's2', type: 'song', data: {title: 'Two'}},"
                + " {docId: 'p1', type: 'playlist', data: {name: 'Mix'}}, {docId: 's3', type: 'song'}], " + CB));
        JSONArray songs = new JSONArray(call("DATABASE.DOCS_BY_TYPE('song', " + CB));
        // Two songs, not three: s3 was given without data and is not stored, and p1 is a playlist.
        assertEquals(2, songs.length());
        assertEquals("s2", doc(songs, 0).getString("docId"));   // newest first
        // s1 was saved first, so it comes last.
        assertEquals("One", doc(songs, 1).getJSONObject("data").getString("title"));
        JSONArray byId = new JSONArray(call("DATABASE.DOCS_BY_ID('s1', " + CB));
        assertEquals(1, byId.length());
        // The create stamp is kept to show the update below leaves it alone.
        long created = doc(byId, 0).getLong("create");

        // This callback sets out to 1 whatever it receives, so only its having run is awaited.
        call("DATABASE.UPDATE_DOC('s1', {title: 'Uno'}, function (r) { out = 1; });");
        JSONObject updated = doc(new JSONArray(call("DATABASE.DOCS_BY_ID('s1', " + CB)), 0);
        assertEquals("Uno", updated.getJSONObject("data").getString("title"));
        assertEquals(created, updated.getLong("create"));
        // An update keeps create and sets update to a later time, which the sleep in call makes
        // strictly later.
        assertTrue(updated.getLong("update") > created);

        // DELETE_DOC answers 0, and the deleted song no longer counts toward its type.
        assertEquals("0", call("DATABASE.DELETE_DOC('s2', " + CB));
        songs = new JSONArray(call("DATABASE.DOCS_BY_TYPE('song', " + CB));
        assertEquals(1, songs.length());
        assertEquals("s1", doc(songs, 0).getString("docId"));
    }

    @Test
    public void storeRulesQueriesOrderingStampsDeleteAndRestart() throws Exception {
        call("DATABASE.ADD_DOC('a', 'note', {n: 1}, " + CB);
        call("DATABASE.ADD_DOC('b', 'note', {n: 2}, " + CB);
        call("DATABASE.ADD_DOC('c', 'other', {n: 3}, " + CB);
        // saving an id again replaces the document and stamps it anew, so it becomes the newest
        call("DATABASE.ADD_DOC('a', 'note', {n: 4}, " + CB);
        JSONArray notes = new JSONArray(call("DATABASE.DOCS_BY_TYPE('note', " + CB));
        // Two notes: the replaced a and b. c has another type and the earlier a is gone.
        assertEquals(2, notes.length());
        // The replacement, with n 4, is first because saving again stamped it newest.
        assertEquals(4, doc(notes, 0).getJSONObject("data").getInt("n"));
        assertEquals("b", doc(notes, 1).getString("docId"));
        // An id never saved gives an empty list, not null.
        assertEquals("[]", call("DATABASE.DOCS_BY_ID('zz', " + CB));
        // an unknown id: nothing is updated or deleted, the callbacks still answer
        call("DATABASE.UPDATE_DOC('zz', {n: 9}, function (r) { out = 1; });");
        assertEquals("0", call("DATABASE.DELETE_DOC('zz', " + CB));
        assertEquals("[]", call("DATABASE.DOCS_BY_ID('zz', " + CB));
        // missing arguments answer null at once
        assertEquals("null", call("DATABASE.ADD_DOC('d', 'note', null, " + CB));

        // the documents are on disk: a new process (new store) finds them
        newDatabaseProcess();
        // A new engine as well, so the restart also drops the script's state.
        engine = new JsEngine();
        notes = new JSONArray(call("DATABASE.DOCS_BY_TYPE('note', " + CB));
        assertEquals(2, notes.length());
        // a is still newest after the restart, so the stamps were stored with the documents.
        assertEquals("a", doc(notes, 0).getString("docId"));
    }

    @Test
    public void database2KeepsEachNamedDatabaseApartAndListsTheNames() throws Exception {
        call("DATABASE2.ADD_DOC('shop', 'x1', 'item', {n: 1}, " + CB);
        // a doc without data, or whose data is not an object, is left out; the others are saved
        call("DATABASE2.ADD_DOCS('cart', [{docId: 'x1', type: 'item', data: {n: 2}}, {docId: 'x2', type: 'item', data: {n: 3}}, {docId: 'x3', type: 'item', data: 7}],"
                + " function (r) { out = r; });");
        // shop and cart each hold an x1. shop's keeps n 1 although cart's x1 was saved with n 2
        // afterwards.
        assertEquals(1, doc(new JSONArray(call("DATABASE2.DOCS_BY_ID('shop', 'x1', " + CB)), 0)
                .getJSONObject("data").getInt("n"));
        JSONArray cart = new JSONArray(call("DATABASE2.DOCS_BY_TYPE('cart', 'item', " + CB));
        // x1 and x2 only: x3's data is the number 7 and is left out.
        assertEquals(2, cart.length());
        call("DATABASE2.UPDATE_DOC('cart', 'x1', {n: 5}, function (r) { out = 1; });");
        assertEquals("0", call("DATABASE2.DELETE_DOC('cart', 'x2', " + CB));
        cart = new JSONArray(call("DATABASE2.DOCS_BY_TYPE('cart', 'item', " + CB));
        assertEquals(1, cart.length());
        assertEquals(5, doc(cart, 0).getJSONObject("data").getInt("n"));
        // The update raises update above create for a document in a named database too.
        assertTrue(doc(cart, 0).getLong("update") > doc(cart, 0).getLong("create"));

        // names: the .cblite2 folders of the databases folder (OLDDATA opened MZDatabase), or by another extension
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "backup.zip").createNewFile();
        // The names are sorted in the script, so the order the listing uses does not matter.
        assertEquals("\"MZDatabase,cart,shop\"", call("DATABASE2.GET_ALL_DB_NAMES(function (r) { out = r.sort().join(); });"));
        // backup.zip in the files folder is named without its extension when asked for zip.
        assertEquals("[\"backup\"]", call("DATABASE2.GET_ALL_DB_NAMES_WITH('zip', " + CB));
    }

    /** The old app's MZDatabase: a playlist, a track of it and a track of another playlist. */
    static void oldPlaylists() throws Exception {
        // Written with a default configuration straight through Couchbase Lite, bypassing the
        // script modules that read it back.
        Database db = new Database("MZDatabase", new DatabaseConfiguration());
        save(db, "pl-trip", "TYPE", "LOCAL_PLAYLIST", "TITLE", "Road trip", "SMALLIMAGEURI", "https://img.example/trip.jpg", "LARGEIMAGEURI", null);
        save(db, "tr-1", "TYPE", "TRACK", "PLAYLISTID", "pl-trip", "TITLE", "Tone A", "DURATION", 1000L, "TRACKID", "tone-a");
        // tr-2 points at a playlist that is never saved, so it must appear in no playlist.
        save(db, "tr-2", "TYPE", "TRACK", "PLAYLISTID", "pl-none", "TITLE", "Elsewhere");
    }

    /**
     * Takes alternating keys and values. A Long value goes through setLong and every other value
     * is cast to String, so null is saved as a null string. A value of another type throws
     * ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    static void save(Database db, String id, Object... keysAndValues) throws Exception {
        MutableDocument doc = new MutableDocument(id);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] instanceof Long) doc.setLong((String) keysAndValues[i], (Long) keysAndValues[i + 1]);
            else doc.setString((String) keysAndValues[i], (String) keysAndValues[i + 1]);
        }
        db.save(doc);
    }

    @Test
    public void olddataGivesTheOldPlaylistsWithTracksAndTheFavoriteLast() throws Exception {
        oldPlaylists();
        JSONArray old = new JSONObject(js("JSON.stringify(OLDDATA.DATA())")).getJSONArray("old");
        // Two entries: Road trip and the created Favorite. pl-none was never saved and so is not
        // listed.
        assertEquals(2, old.length());
        JSONObject trip = old.getJSONObject(0);
        assertEquals("Road trip", trip.getString("title"));
        assertEquals("https://img.example/trip.jpg", trip.getString("smallImage"));
        assertEquals("noimage://notfoundthumbnail.example", trip.getString("largeImage"));   // stored as null
        // Only tr-1 belongs to Road trip; tr-2 is left out.
        assertEquals(1, trip.getJSONArray("tracks").length());
        JSONObject track = trip.getJSONArray("tracks").getJSONObject(0);
        assertEquals("Tone A", track.getString("title"));
        assertEquals(1000, track.getLong("duration"));
        assertEquals("tone-a", track.getString("trackId"));
        // the Favorite playlist was missing: created, and last
        assertEquals("Favorite", old.getJSONObject(1).getString("title"));
        assertEquals(0, old.getJSONObject(1).getJSONArray("tracks").length());

        // DATA2 and DATA2STRING give the text fields as strings; the Favorite is not created twice
        JSONObject track2 = new JSONObject(js("JSON.stringify(OLDDATA.DATA2())")).getJSONArray("old").getJSONObject(0)
                .getJSONArray("tracks").getJSONObject(0);
        // DATA2 turns a text field the track never had into the text null.
        assertEquals("null", track2.getString("subtitle"));
        JSONArray old2 = new JSONObject(js("OLDDATA.DATA2STRING()")).getJSONArray("old");
        // The second read still lists two playlists, so Favorite created by DATA is reused.
        assertEquals(2, old2.length());
        assertEquals("Favorite", old2.getJSONObject(1).getString("title"));
    }

    @Test
    public void theMigrationScreenMovesTheOldPlaylistsBeforeTheMainScreen() throws Exception {
        oldPlaylists();
        Activity splash = Robolectric.buildActivity(live.extra.SFlashActivity.class).setup().get();
        // AppHost.run waits for the splash to reach TabbarActivity, which means the migration has
        // finished before the main screen.
        assertEquals(TabbarActivity.class, AppHost.run(splash, TabbarActivity.class.getName(), 30).getClass());
        JSONArray moved = new JSONArray(call("DATABASE2.DOCS_BY_TYPE('playlists', 'playlist', " + CB));
        assertEquals(2, moved.length());
        // A moved playlist's id is its old title prefixed with old:, and its tracks travel inside
        // its data.
        JSONObject trip = doc(new JSONArray(call("DATABASE2.DOCS_BY_ID('playlists', 'old:Road trip', " + CB)), 0);
        assertEquals("Tone A", trip.getJSONObject("data").getJSONArray("tracks").getJSONObject(0).getString("title"));
    }
}
