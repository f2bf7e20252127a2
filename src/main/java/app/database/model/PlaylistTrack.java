package app.database.model;

import android.net.Uri;

import com.couchbase.lite.MutableDocument;

import java.util.HashMap;

/**
 * Track of an old playlist, backed by a database document (TYPE "TRACK", PLAYLISTID = the
 * playlist's DOC_ID). As in MZDBPlaylist, every field is also kept as a string in a map.
 */
public class PlaylistTrack extends ListItem {
    public MutableDocument document;
    public HashMap<String, String> values;

    public PlaylistTrack(MutableDocument d) {
        document = d;
        values = new HashMap<>();

        for (String key : document.getKeys()) {
            Object value = document.getValue(key);
            if (value != null) values.put(key, value.toString());
        }
        String id = d.getId();
        if (id != null) values.put("DOC_ID", id);
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public String getTitle() {
        return values.get("TITLE");
    }

    public String getSubTitle() {
        return values.get("SUBTITLE");
    }

    public String getArtist() {
        return values.get("ARTIST");
    }

    /**
     * Falls back to a placeholder URI, so callers never get null.
     */
    public Uri getSmallImageUri() {
        String value = values.get("SMALLIMAGEURI");
        if (value != null) return Uri.parse(value);
        return Uri.parse("noimage://notfoundthumbnail.example");
    }

    public Uri getLargeImageUri() {
        String value = values.get("LARGEIMAGEURI");
        if (value != null) return Uri.parse(value);
        return Uri.parse("noimage://notfoundthumbnail.example");
    }

    /** DURATION as a number; 0 when missing or not a number. */
    public long getDuration() {
        String value = values.get("DURATION");
        if (value == null) return 0;
        try {
            return (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getTrackID() {
        return values.get("TRACKID");
    }
}
