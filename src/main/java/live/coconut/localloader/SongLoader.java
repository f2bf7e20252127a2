/*
 * Reads the device's music from MediaStore's external audio table and turns each row into a
 * TrackModel. makeSongCursor builds the query: it always limits rows to music with a non-empty
 * title, optionally ANDs a caller's selection, and by default sorts by artist_key.
 * getSongsForCursor then walks the cursor, reading columns by position, so the projection order in
 * makeSongCursor and the index reads must stay in step. The cursor is closed after reading, so a
 * cursor passed in cannot be reused.
 */
package live.coconut.localloader;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;

public class SongLoader {
    private static final long[] sEmptyList = new long[0];

    public static ArrayList<TrackModel> getAllSongs(final Context context) {
        // Passing no selection keeps only the base music filter.
        Cursor cursor = makeSongCursor(context, null, null);
        return getSongsForCursor(cursor);
    }

    public static ArrayList<TrackModel> getSongsForCursor(Cursor cursor) {
        ArrayList<TrackModel> arrayList = new ArrayList<>();
        // A null or empty cursor gives an empty list rather than null.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                // Indices 0 to 9 follow the projection order in makeSongCursor; reordering either
                // side silently mixes up fields.
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String artistName = cursor.getString(2);
                String albumName = cursor.getString(3);
                int duration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                int artistId = cursor.getInt(6);
                long albumId = cursor.getLong(7);
                String path = cursor.getString(8);
                long dateAdded = cursor.getLong(9);

                // The title fills both title and fileName, and isFile is set true. Artwork is an
                // album-art URI built from the album id, and duration is stored as read from the
                // DURATION column.
                TrackModel track = new TrackModel(id,
                                                  title,
                                                  title,
                                                  path,
                                                  duration,
                                                  true,
                                                  TrackModel.getArtworkLink(albumId),
                                                  albumId);
                arrayList.add(track);
            } while (
                    cursor.moveToNext());
        }

        // Closing here means the caller must not use the cursor afterwards.
        if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }

    public static Cursor makeSongCursor(final Context context, final String selection,
                                        final String[] selectionValues) {
        // The public overload always sorts by artist_key.
        return makeSongCursor(context, selection, selectionValues, "artist_key");
    }

    private static Cursor makeSongCursor(final Context context, String selection,
                                         final String[] selectionValues,
                                         final String sortOrder) {
        String selectionStatement = "is_music = 1 AND title != ''";

        // A null or empty selection adds nothing. For example, "album_id = ?" gives "is_music = 1
        // AND title != '' AND album_id = ?", with selectionValues binding the placeholder.
        if (!TextUtils.isEmpty(selection)) {
            selectionStatement += " AND " + selection;
        }

        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                //0
                BaseColumns._ID,
                // 1
                MediaStore.Audio.AudioColumns.TITLE,
                // 2
                MediaStore.Audio.AudioColumns.ARTIST,
                // 3
                MediaStore.Audio.AudioColumns.ALBUM,
                // 4
                MediaStore.Audio.AudioColumns.DURATION,
                // 5
                MediaStore.Audio.AudioColumns.TRACK,
                // 6
                MediaStore.Audio.AudioColumns.ARTIST_ID,
                // 7
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                // 8
                MediaStore.Audio.AudioColumns.DATA,
                //9
                MediaStore.Audio.AudioColumns.DATE_ADDED,
        }, selectionStatement, selectionValues, sortOrder);
    }
}
