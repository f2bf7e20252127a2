/*
 * Wraps a Couchbase Lite document as a list item by copying each of its fields into a string map.
 * The title and image URIs are read from that map, and only the map is written to a Parcel. An
 * instance rebuilt from a Parcel therefore has values but a null document.
 */
package live.extra.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.database.model.ListItem;

import com.couchbase.lite.MutableDocument;

import java.util.HashMap;
import java.util.Objects;

public class MZDBPlaylist extends ListItem implements Parcelable {
    public MutableDocument document;
    public HashMap<String, String> values;

    public MZDBPlaylist(MutableDocument d) {
        document = d;
        values = new HashMap<>();

        for (String key : document.getKeys())
            // A stored null stays null, as a missing field would read.
            values.put(key, Objects.toString(document.getValue(key), null));
        // The id is put after the field copy, so it replaces any stored field also named DOC_ID.
        String id = d.getId();
        if (id != null) values.put("DOC_ID", id);
    }

    public Uri getLargeImageUri() {
        String value = values.get("LARGEIMAGEURI");
        if (value != null) return Uri.parse(value);
        // A missing image field yields a fixed placeholder URI instead of null, so callers always
        // get a parseable Uri.
        return Uri.parse("noimage://notfoundthumbnail.example");
    }

    public Uri getSmallImageUri() {
        String value = values.get("SMALLIMAGEURI");
        if (value != null) return Uri.parse(value);
        return Uri.parse("noimage://notfoundthumbnail.example");
    }


    @Override
    public int getItemType() {
        return 2;
    }

    public String getTitle() {
        return values.get("TITLE");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the string map travels; the live document is not parcelable here.
        dest.writeSerializable(values);
    }

    public MZDBPlaylist(Parcel in) {
        this.values = (HashMap) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MZDBPlaylist> CREATOR = new Creator<MZDBPlaylist>() {
        @Override
        public MZDBPlaylist createFromParcel(Parcel source) {
            return new MZDBPlaylist(source);
        }

        @Override
        public MZDBPlaylist[] newArray(int size) {
            return new MZDBPlaylist[size];
        }
    };
}
