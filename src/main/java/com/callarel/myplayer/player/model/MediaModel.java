/*
 * Song record that can be sent through a Parcel. The six string fields are written and read back
 * in one fixed order, and two models count as equal when their paths are equal.
 */
package com.callarel.myplayer.player.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {

    public String path;
    public String title;
    public String artist;
    public String album;
    public String duration;
    public String uri;
    /**
     * tag is not written to the Parcel, so a copy rebuilt from a Parcel has tag null.
     */
    public Object tag;

    public MediaModel() {
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaModel) {
            return this.path.equals(((MediaModel)obj).path);
        }
        return super.equals(obj);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; if the two differ, values land in the
        // wrong fields on read, for example title read into path.
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.duration);
        dest.writeString(this.uri);

    }

    public MediaModel(Parcel in) {
        this.path = in.readString();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.duration = in.readString();
        this.uri = in.readString();
    }

    public static final Parcelable.Creator<MediaModel> CREATOR = new Parcelable.Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
