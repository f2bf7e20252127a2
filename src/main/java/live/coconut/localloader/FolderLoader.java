/*
 * Reads one directory with File.listFiles, sorts its visible entries into folders and media files,
 * and turns them into TrackModel rows with folders first. isMediaFile decides what counts as
 * media, and getMediaFiles relies on it both to filter and to be sure a media name has an
 * extension to strip for the title.
 */
package live.coconut.localloader;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lists a folder of the phone's storage as TrackModel items: its sub-folders (isFile false) and
 * its audio and video files (isFile true, path = the file's absolute path).
 */
public class FolderLoader {

    /** The virtual folder LocalModule's root offers for the shared storage. */
    public static final String SDCARD_PATH = "internal//sdcard";

    /** File name extensions counted as media (audio and video the player can open). */
    static final Set<String> MEDIA_EXTENSIONS = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "wma", "amr", "mid", "midi",
            "mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov", "ts", "flv"));

    /**
     * The folder at path ("internal//sdcard" stands for the shared storage root): folders first,
     * then media files, each group by name ignoring case; hidden entries (a name starting with ".")
     * are left out. With showFolders false only the media files are given. A path that is no
     * readable folder gives an empty list.
     */
    public static List<TrackModel> getMediaFiles(String path, boolean showFolders) {
        // Only the exact string SDCARD_PATH maps to the storage root; any other path is used as
        // given.
        File dir = SDCARD_PATH.equals(path) ? Environment.getExternalStorageDirectory() : new File(path);
        List<TrackModel> result = new ArrayList<>();
        File[] entries = dir.listFiles();
        // listFiles gives null when dir is missing, is not a directory or cannot be read, which
        // becomes the empty list.
        if (entries == null) {
            return result;
        }

        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for (File entry : entries) {
            if (entry.getName().startsWith(".")) continue;
            if (entry.isDirectory()) {
                // With showFolders false folders are skipped but the media files in this folder
                // still count; sub-folders are never entered.
                if (showFolders) folders.add(entry);
            } else if (isMediaFile(entry.getName())) {
                files.add(entry);
            }
        }
        Collections.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));

        for (File folder : folders) {
            // The first argument is result.size(), so rows are numbered 0, 1, 2 across folders and
            // then files; with two folders the first file gets 2.
            result.add(new TrackModel(result.size(), folder.getName(), folder.getName(),
                    folder.getAbsolutePath(), 0, false, "", 0));
        }
        for (File file : files) {
            String name = file.getName();
            // isMediaFile has ensured a dot after position 0, so the title is the name without its
            // last extension: "live.set.mp3" gives "live.set".
            String title = name.substring(0, name.lastIndexOf('.'));
            result.add(new TrackModel(result.size(), title, name, file.getAbsolutePath(), 0, true, "", 0));
        }
        return result;
    }

    /** True for a name whose extension is one of MEDIA_EXTENSIONS. */
    static boolean isMediaFile(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names without a dot and names that are only an extension such as ".mp3";
        // the lowercase check accepts "SONG.MP3".
        return dot > 0 && MEDIA_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
