/*
 * Holds one track's data and moves it between components as a Parcelable or through Gson by its
 * serialized names. SongLoader fills it for device audio, and getArtworkLink turns an album id
 * into an album-art content URI.
 */
package live.coconut.localloader;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TrackModel implements Parcelable {


    @SerializedName("id")
    public long id = 0;

    @SerializedName("title")
    public String title = "";

    @SerializedName("fileName")
    public String fileName = "";

    /**
     * Defaults to "Local"; neither constructor that takes values sets it from arguments, except
     * the one reading a Parcel.
     */
    @SerializedName("type")
    public String type = "Local";

    @SerializedName("path")
    public String path = "";

    @SerializedName("duration")
    public long duration = 0;

    @SerializedName("isFile")
    public boolean isFile = false;

    @SerializedName("artwork")
    public String artwork = "";

    @SerializedName("albumId")
    public long albumId = 0;

    public static String getArtworkLink(long album_id) {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

        return uri.toString();
    }

    /**
     * Leaves every field at its declared default.
     */
    public TrackModel() {
    }

    public TrackModel(long id, String title, String fileName, String path, long duration,
                      boolean isFile, String artwork, long albumId) {
        this.id = id;
        this.title = title;
        this.fileName = fileName;
        this.path = path;
        this.duration = duration;
        this.isFile = isFile;
        this.artwork = artwork;
        this.albumId = albumId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other, or values shift into the wrong fields.
     */
    public TrackModel(Parcel in) {
        id = in.readLong();
        title = in.readString();
        fileName = in.readString();
        type = in.readString();
        path = in.readString();
        duration = in.readLong();
        // isFile travels as a byte, where any non-zero value means true.
        isFile = in.readByte() != 0;
        artwork = in.readString();
        albumId = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<TrackModel> CREATOR = new Creator<TrackModel>() {
        @Override
        public TrackModel createFromParcel(Parcel in) {
            return new TrackModel(in);
        }

        @Override
        public TrackModel[] newArray(int size) {
            return new TrackModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeString(type);
        dest.writeString(path);
        dest.writeLong(duration);
        // Booleans are written as 1 or 0 to match the byte read in the Parcel constructor.
        dest.writeByte((byte) (isFile ? 1 : 0));
        dest.writeString(artwork);
        dest.writeLong(albumId);
    }
}
