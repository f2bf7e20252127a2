/*
 * Exercises the LOCAL module from the local-songs screen: login gated by the storage permission,
 * the all-songs list read from MediaStore, a script run on the Application's own loader, and
 * browsing and playing files from external storage. An in-memory SQLite table, registered as the
 * media content provider, answers the module's audio queries, so the rows added through song() are
 * what it lists. Tests send actions with onMessage and poll the screen's visible texts with until,
 * idling the main thread between checks.
 */
package app.billing.purchase;

import static live.coconut.react567.ScreenDriver.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.player.control.PlaybackFacade;
import live.coconut.react567.TangramActivity;
import start.AppHost;
import start.AppTestBase;

/**
 * The LOCAL module as the stand-in script calls it from its "On this phone" screen: its actions local_login,
 * local_list, local_open:&lt;path&gt; and local_play:&lt;path&gt; fill the local_files card.
 */
public class LocalModuleTest extends AppTestBase {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** The MediaStore's audio table, answering queries with their selection and order. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so song() can insert into the database the registered provider created; it is set
         * only when onCreate runs, so setupContentProvider must come before any song() call.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, new each time the provider is set up.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, duration INTEGER,"
                    + " track INTEGER, artist_id INTEGER, album_id INTEGER, _data TEXT, date_added INTEGER, is_music INTEGER, artist_key TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Selection, args and sort order go straight to SQLite, so the module's own WHERE and
            // ORDER BY decide which rows come back and in what order.
            return db.query("audio", projection, selection, args, null, null, sort);
        }

        /**
         * The other operations return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Every row gets a duration of 1000 and a _data path under /music named after the title;
     * isMusic decides whether the row counts as music.
     */
    private static void song(long id, String title, String artist, int isMusic) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("title", title);
        row.put("artist", artist);
        row.put("artist_key", artist.toLowerCase());
        row.put("_data", "/music/" + title + ".mp3");
        row.put("duration", 1000);
        row.put("is_music", isMusic);
        MediaStoreProvider.db.insert("audio", null, row);
    }

    private TangramActivity localScreen() throws Exception {
        TangramActivity activity = Robolectric.buildActivity(TangramActivity.class,
                new Intent().putExtra("id", "SCREEN.LOCAL.REQUEST")).setup().get();
        // Waits for the screen's login text so its script is ready before any action is sent.
        until(activity, "List local songs");
        return activity;
    }

    /**
     * Polls up to 50 times with 100 of idling each and returns all visible texts once text is
     * among them; otherwise it fails showing the last texts seen.
     */
    private static List<String> until(TangramActivity activity, String text) throws Exception {
        List<String> texts = null;
        for (int i = 0; i < 50; i++) {
            AppHost.idle(100);
            texts = AppHost.visibleTexts(activity.getWindow().getDecorView());
            if (texts.contains(text)) return texts;
        }
        throw new AssertionError(text + " not in " + texts);
    }

    @Test
    public void loginAsksForTheStoragePermissionAndLoadsOkOrFail() throws Exception {
        TangramActivity activity = localScreen();
        activity.onMessage("local_login");
        AppHost.idle(300);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Exactly one permission, READ, is asked for.
        assertEquals(List.of(READ), List.of(asked.requestedPermissions));
        // The denied answer leads to the module's fail text.
        answer(activity, asked, PackageManager.PERMISSION_DENIED);
        until(activity, "No access to local songs");

        activity.onMessage("local_login");
        AppHost.idle(300);
        asked = shadowOf(activity).getLastRequestedPermission();
        // The permission is granted in the shadow before the answer arrives, so later permission
        // checks also see it as granted.
        shadowOf(activity.getApplication()).grantPermissions(READ);
        answer(activity, asked, PackageManager.PERMISSION_GRANTED);
        // ok is local_list: the root's two virtual folders
        List<String> texts = until(activity, "All local songs/");
        assertTrue(texts.toString(), texts.contains("SD Card/"));

        // granted: DID_LOGIN says so, and LOGIN asks no more
        activity.onMessage("local_login");
        AppHost.idle(300);
        // No new request is made; a toast is the only response.
        assertEquals("Local songs already allowed", ShadowToast.getTextOfLatestToast());

        // taken back, then asked twice: the second request, made while the first is open, is cancelled (no results)
        shadowOf(activity.getApplication()).denyPermissions(READ);
        activity.onMessage("local_login");
        // No answer() is given here, so the fail text must come from the second, cancelled request
        // alone.
        activity.onMessage("local_login");
        until(activity, "No access to local songs");
    }

    /** The system's answer to the activity's open permission request: it closes the request, and the activity hears it. */
    private static void answer(TangramActivity activity, ShadowActivity.PermissionsRequest asked, int result) {
        // Clearing Activity's private mHasCurrentPermissionsRequest flag is what lets the next
        // local_login open a new request; without it the activity would still count the old one as
        // open.
        ReflectionHelpers.setField(android.app.Activity.class, activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    @Test
    public void allSongsComeFromTheMediaStoreMusicWithATitleByArtist() throws Exception {
        // Registering under the media authority runs onCreate, which builds the empty table before
        // the rows are added.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        song(1, "Zebra", "Bee", 1);
        song(2, "Apple", "Cee", 1);
        // Ringtone has is_music 0, so it must not be listed.
        song(3, "Ringtone", "Aaa", 0);
        song(4, "", "Aaa", 1);
        song(5, "Mango", "Abe", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        TangramActivity activity = localScreen();
        activity.onMessage("local_open:internal//allsong");
        List<String> texts = until(activity, "Mango");
        // Takes Mango and the two texts after it: the order follows the artist, so Abe, Bee, Cee
        // gives Mango, Zebra, Apple.
        List<String> songs = texts.subList(texts.indexOf("Mango"), texts.indexOf("Mango") + 3);
        assertEquals(List.of("Mango", "Zebra", "Apple"), songs);
        assertTrue(texts.toString(), !texts.contains("Ringtone"));
    }

    @Test
    public void allSongsListFromTheApplicationsLoaderThatHasNoActivity() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        song(1, "Zebra", "Bee", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // the APPLICATION screen's loader, built from the Application (a Context), as the splash screen asks for it
        live.coconut.Application.instance.getBridge();
        app.tangram.loader.ScreenCardLoader loader = live.coconut.Await.value(() -> live.coconut.Application.instance.bridge, 20);
        // The callback stores the first item's title in a script global, which later js calls read
        // back.
        js(loader, "var songs = null; LOCAL.LIST_FOLDER({path: 'internal//allsong'}, function (r) { songs = r.items[0].title; })");
        // js gives the string "null" until the callback runs; the lambda turns that into null so
        // Await keeps polling.
        assertEquals("Zebra", live.coconut.Await.value(() -> "null".equals(js(loader, "songs")) ? null : js(loader, "songs"), 10));
    }

    @Test
    public void sdcardListsFoldersAndMediaAndAFilePlaysByItsPath() throws Exception {
        // The files go into Robolectric's external storage directory, the folder the sdcard
        // listing reads.
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Music").mkdirs();
        File tone = new File(root, "Tone.wav");
        // A real WAV is copied so playback can report a duration.
        Files.copy(new File("stubs/server/data/media/tone-a.wav").toPath(), tone.toPath());
        // A text file is not media and must not be listed.
        new File(root, "notes.txt").createNewFile();
        TangramActivity activity = localScreen();
        activity.onMessage("local_open:internal//sdcard");
        List<String> texts = until(activity, "Music/");
        // The WAV is shown right after the Music/ folder, named without its extension.
        assertEquals(texts.indexOf("Music/") + 1, texts.indexOf("Tone"));
        assertTrue(texts.toString(), !texts.contains("notes"));

        activity.onMessage("local_play:" + tone.getAbsolutePath());
        PlaybackFacade facade = PlaybackFacade.Holder.INSTANCE;
        // Polls until the player reports a positive duration, at most 50 idles of 100.
        for (int i = 0; i < 50 && facade.getDuration() <= 0; i++) AppHost.idle(100);
        assertEquals(tone.getAbsolutePath(), facade.getCurrentMedia().path);
        // A duration above 900 shows the copied file was actually opened, not only selected.
        assertTrue(facade.getDuration() > 900);
    }
}
