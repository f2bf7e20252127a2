/*
 * Builds a file tree in Robolectric's external storage and checks what FolderLoader.getMediaFiles
 * returns for it. The first test covers folders before files, a case-insensitive name order,
 * dropping of hidden and non-media entries, and the "internal//sdcard" path; the second covers a
 * file path and a missing folder.
 */
package live.coconut.localloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import start.AppTestBase;

/** FolderLoader's rules: which files count as media, the order, hidden entries, the virtual sdcard path. */
public class FolderLoaderTest extends AppTestBase {
    private static List<String> names(List<TrackModel> items) {
        List<String> names = new ArrayList<>();
        // One string per item, so a single equals checks kind, title and file name together; the
        // expected lists show the title as the name without its extension.
        for (TrackModel item : items) names.add((item.isFile ? "file " : "dir ") + item.title + " " + item.fileName);
        return names;
    }

    @Test
    public void foldersFirstThenMediaFilesEachByNameIgnoringCase() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String dir : new String[]{"podcasts", "Albums", ".thumbnails"}) new File(root, dir).mkdirs();
        for (String file : new String[]{"b.MP3", "a song.flac", "Clip.mp4", "readme.txt", "cover.jpg", ".hidden.mp3", "noext"}) {
            new File(root, file).createNewFile();
        }
        // "internal//sdcard" reads the storage root: .thumbnails and .hidden.mp3 drop out as
        // hidden, and readme.txt, cover.jpg and noext drop out as non-media.
        List<TrackModel> items = FolderLoader.getMediaFiles("internal//sdcard", true);
        assertEquals(List.of("dir Albums Albums", "dir podcasts podcasts",
                "file a song a song.flac", "file b b.MP3", "file Clip Clip.mp4"), names(items));
        TrackModel clip = items.get(4);
        assertEquals(new File(root, "Clip.mp4").getAbsolutePath(), clip.path);
        assertEquals(new File(root, "Albums").getAbsolutePath(), items.get(0).path);
        // The fifth item has id 4, which matches its zero-based position in the list.
        assertEquals(4, clip.id);

        // a directory path reads that directory; without folders only the media files
        new File(root, "Albums/x.m4a").createNewFile();
        new File(root, "Albums/Live").mkdirs();
        assertEquals(List.of("file x x.m4a"), names(FolderLoader.getMediaFiles(new File(root, "Albums").getPath(), false)));
        assertEquals(List.of("dir Live Live", "file x x.m4a"), names(FolderLoader.getMediaFiles(new File(root, "Albums").getPath(), true)));
    }

    @Test
    public void aPathThatIsNoFolderGivesNothing() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "a.mp3");
        file.createNewFile();
        assertTrue(FolderLoader.getMediaFiles(file.getPath(), true).isEmpty());
        assertTrue(FolderLoader.getMediaFiles("/no/such/folder", true).isEmpty());
    }
}
