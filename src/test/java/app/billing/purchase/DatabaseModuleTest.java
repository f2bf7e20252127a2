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

import ads.CouchbaseStore;
import ads.DatabaseManager;
import app.api.request.JsEngine;
import live.coconut.Await;
import live.coconut.react567.main.TabbarActivity;
import start.AppHost;
import start.AppTestBase;

/** DATABASE, DATABASE2 and OLDDATA as a script calls them, on the Couchbase Lite stand-in. */
public class DatabaseModuleTest extends AppTestBase {
    JsEngine engine;

    /** A new process: the stores open their databases afresh (in this test's files folder). */
    @Before
    public void newProcess() throws Exception {
        for (Class<?> store : new Class<?>[]{CouchbaseStore.class, DatabaseManager.class}) {
            java.lang.reflect.Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        engine = new JsEngine();
    }

    String js(String script) {
        return engine.context.evaluateScript(script).toString();
    }

    /** Runs a module call whose callback sets {@code out}; gives out as JSON once the callback has run. */
    String call(String call) throws Exception {
        js("var out = undefined; " + call);
        String v = Await.value(() -> "undefined".equals(js("typeof out")) ? null : js("JSON.stringify(out)"), 10);
        Thread.sleep(3); // the next document is stamped later
        return v;
    }

    static JSONObject doc(JSONArray docs, int i) throws Exception {
        return docs.getJSONObject(i);
    }

    @Test
    public void aScriptAddsFindsUpdatesAndDeletesDocuments() throws Exception {
        assertEquals("\"\"", call("DATABASE.ADD_DOC('s1', 'song', {title: 'One'}, function (r) { out = r; });"));
        assertEquals("\"\"", call("DATABASE.ADD_DOCS([{docId: 's2', type: 'song', data: {title: 'Two'}},"
                + " {docId: 'p1', type: 'playlist', data: {name: 'Mix'}}], function (r) { out = r; });"));
        JSONArray songs = new JSONArray(call("DATABASE.DOCS_BY_TYPE('song', function (r) { out = r; });"));
        assertEquals(2, songs.length());
        assertEquals("s2", doc(songs, 0).getString("docId"));   // newest first
        assertEquals("One", doc(songs, 1).getJSONObject("data").getString("title"));
        JSONArray byId = new JSONArray(call("DATABASE.DOCS_BY_ID('s1', function (r) { out = r; });"));
        assertEquals(1, byId.length());
        long created = doc(byId, 0).getLong("create");
        assertEquals("song", doc(byId, 0).getString("type"));

        call("DATABASE.UPDATE_DOC('s1', {title: 'Uno'}, function (r) { out = 1; });");
        JSONObject updated = doc(new JSONArray(call("DATABASE.DOCS_BY_ID('s1', function (r) { out = r; });")), 0);
        assertEquals("Uno", updated.getJSONObject("data").getString("title"));
        assertEquals(created, updated.getLong("create"));
        assertTrue(updated.getLong("update") > created);

        assertEquals("0", call("DATABASE.DELETE_DOC('s2', function (r) { out = r; });"));
        songs = new JSONArray(call("DATABASE.DOCS_BY_TYPE('song', function (r) { out = r; });"));
        assertEquals(1, songs.length());
        assertEquals("s1", doc(songs, 0).getString("docId"));
    }

    @Test
    public void storeRulesQueriesOrderingStampsDeleteAndRestart() throws Exception {
        call("DATABASE.ADD_DOC('a', 'note', {n: 1}, function (r) { out = r; });");
        call("DATABASE.ADD_DOC('b', 'note', {n: 2}, function (r) { out = r; });");
        call("DATABASE.ADD_DOC('c', 'other', {n: 3}, function (r) { out = r; });");
        // saving an id again replaces the document and stamps it anew, so it becomes the newest
        call("DATABASE.ADD_DOC('a', 'note', {n: 4}, function (r) { out = r; });");
        JSONArray notes = new JSONArray(call("DATABASE.DOCS_BY_TYPE('note', function (r) { out = r; });"));
        assertEquals(2, notes.length());
        assertEquals(4, doc(notes, 0).getJSONObject("data").getInt("n"));
        assertEquals("b", doc(notes, 1).getString("docId"));
        assertEquals("[]", call("DATABASE.DOCS_BY_ID('zz', function (r) { out = r; });"));
        assertEquals("[]", call("DATABASE.DOCS_BY_TYPE('none', function (r) { out = r; });"));
        // an unknown id: nothing is updated or deleted, the callbacks still answer
        call("DATABASE.UPDATE_DOC('zz', {n: 9}, function (r) { out = 1; });");
        assertEquals("0", call("DATABASE.DELETE_DOC('zz', function (r) { out = r; });"));
        assertEquals("[]", call("DATABASE.DOCS_BY_ID('zz', function (r) { out = r; });"));
        // missing arguments answer null at once
        assertEquals("null", call("DATABASE.ADD_DOC('d', 'note', null, function (r) { out = r; });"));
        assertEquals("null", call("DATABASE.DOCS_BY_TYPE(null, function (r) { out = r; });"));

        // the documents are on disk: a new process (new store) finds them
        newProcess();
        notes = new JSONArray(call("DATABASE.DOCS_BY_TYPE('note', function (r) { out = r; });"));
        assertEquals(2, notes.length());
        assertEquals("a", doc(notes, 0).getString("docId"));
    }

    @Test
    public void database2KeepsEachNamedDatabaseApartAndListsTheNames() throws Exception {
        call("DATABASE2.ADD_DOC('shop', 'x1', 'item', {n: 1}, function (r) { out = r; });");
        call("DATABASE2.ADD_DOCS('cart', [{docId: 'x1', type: 'item', data: {n: 2}}, {docId: 'x2', type: 'item', data: {n: 3}}],"
                + " function (r) { out = r; });");
        assertEquals(1, doc(new JSONArray(call("DATABASE2.DOCS_BY_ID('shop', 'x1', function (r) { out = r; });")), 0)
                .getJSONObject("data").getInt("n"));
        JSONArray cart = new JSONArray(call("DATABASE2.DOCS_BY_TYPE('cart', 'item', function (r) { out = r; });"));
        assertEquals(2, cart.length());
        call("DATABASE2.UPDATE_DOC('cart', 'x1', {n: 5}, function (r) { out = 1; });");
        assertEquals("0", call("DATABASE2.DELETE_DOC('cart', 'x2', function (r) { out = r; });"));
        cart = new JSONArray(call("DATABASE2.DOCS_BY_TYPE('cart', 'item', function (r) { out = r; });"));
        assertEquals(1, cart.length());
        assertEquals(5, doc(cart, 0).getJSONObject("data").getInt("n"));
        assertTrue(doc(cart, 0).getLong("update") > doc(cart, 0).getLong("create"));
        assertEquals(1, new JSONArray(call("DATABASE2.DOCS_BY_TYPE('shop', 'item', function (r) { out = r; });")).length());

        // names: the .cblite2 folders of the databases folder (OLDDATA opened MZDatabase), or by another extension
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "backup.zip").createNewFile();
        JSONArray names = new JSONArray(call("DATABASE2.GET_ALL_DB_NAMES(function (r) { out = r; });"));
        assertEquals("[\"MZDatabase\",\"cart\",\"shop\"]", sorted(names));
        assertEquals("[\"backup\"]", call("DATABASE2.GET_ALL_DB_NAMES_WITH('zip', function (r) { out = r; });"));
    }

    static String sorted(JSONArray a) throws Exception {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        java.util.Collections.sort(l);
        return new JSONArray(l).toString();
    }

    /** The old app's playlists in MZDatabase: playlists, and tracks naming their playlist's id. */
    static void oldPlaylists() throws Exception {
        Database db = new Database("MZDatabase", new DatabaseConfiguration());
        MutableDocument trip = new MutableDocument("pl-trip");
        trip.setString("TYPE", "LOCAL_PLAYLIST");
        trip.setString("TITLE", "Road trip");
        trip.setString("SMALLIMAGEURI", "https://img.example/trip.jpg");
        db.save(trip);
        MutableDocument track = new MutableDocument("tr-1");
        track.setString("TYPE", "TRACK");
        track.setString("PLAYLISTID", "pl-trip");
        track.setString("TITLE", "Tone A");
        track.setString("ARTIST", "Replacement server");
        track.setLong("DURATION", 1000);
        track.setString("TRACKID", "tone-a");
        db.save(track);
        MutableDocument other = new MutableDocument("tr-2");
        other.setString("TYPE", "TRACK");
        other.setString("PLAYLISTID", "pl-none");
        other.setString("TITLE", "Elsewhere");
        db.save(other);
    }

    @Test
    public void olddataGivesTheOldPlaylistsWithTracksAndTheFavoriteLast() throws Exception {
        oldPlaylists();
        JSONArray old = new JSONObject(js("JSON.stringify(OLDDATA.DATA())")).getJSONArray("old");
        assertEquals(2, old.length());
        JSONObject trip = old.getJSONObject(0);
        assertEquals("Road trip", trip.getString("title"));
        assertEquals("https://img.example/trip.jpg", trip.getString("smallImage"));
        assertEquals("noimage://notfoundthumbnail.example", trip.getString("largeImage"));
        assertEquals(1, trip.getJSONArray("tracks").length());
        JSONObject track = trip.getJSONArray("tracks").getJSONObject(0);
        assertEquals("Tone A", track.getString("title"));
        assertEquals("Replacement server", track.getString("artist"));
        assertEquals(1000, track.getLong("duration"));
        assertEquals("tone-a", track.getString("trackId"));
        assertTrue(track.isNull("subtitle") || !track.has("subtitle"));
        // the Favorite playlist was missing: created, and last
        assertEquals("Favorite", old.getJSONObject(1).getString("title"));
        assertEquals(0, old.getJSONObject(1).getJSONArray("tracks").length());

        // DATA2 and DATA2STRING give the text fields as strings; the Favorite is not created twice
        JSONObject track2 = new JSONObject(js("JSON.stringify(OLDDATA.DATA2())")).getJSONArray("old").getJSONObject(0)
                .getJSONArray("tracks").getJSONObject(0);
        assertEquals("null", track2.getString("subtitle"));
        JSONArray old2 = new JSONObject(js("OLDDATA.DATA2STRING()")).getJSONArray("old");
        assertEquals(2, old2.length());
        assertEquals("Favorite", old2.getJSONObject(1).getString("title"));
        assertEquals("tone-a", old2.getJSONObject(0).getJSONArray("tracks").getJSONObject(0).getString("trackId"));
    }

    @Test
    public void theMigrationScreenMovesTheOldPlaylistsBeforeTheMainScreen() throws Exception {
        oldPlaylists();
        Activity splash = Robolectric.buildActivity(live.extra.SFlashActivity.class).setup().get();
        assertEquals(TabbarActivity.class, AppHost.run(splash, TabbarActivity.class.getName(), 30).getClass());
        JSONArray moved = new JSONArray(call("DATABASE2.DOCS_BY_TYPE('playlists', 'playlist', function (r) { out = r; });"));
        assertEquals(2, moved.length());
        JSONObject trip = doc(new JSONArray(call("DATABASE2.DOCS_BY_ID('playlists', 'old:Road trip', function (r) { out = r; });")), 0);
        assertEquals("Tone A", trip.getJSONObject("data").getJSONArray("tracks").getJSONObject(0).getString("title"));
    }
}
