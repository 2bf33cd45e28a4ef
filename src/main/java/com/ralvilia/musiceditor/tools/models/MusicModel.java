/*
 * Carries one file's details between screens as a Parcelable. writeToParcel writes nine values and
 * the Parcel constructor reads them back in the same order, so any added field has to go into both
 * at the same position. Strings default to the empty string, and the number and flags to zero and
 * false. The constructors that take values set only some fields and leave the rest at those
 * defaults.
 */
package com.ralvilia.musiceditor.tools.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio or video file as the picker, the editors and the saved-file lists show it. Every field
 * travels in the Parcel; albumurl is never null, because the adapters parse it as a Uri.
 */
public class MusicModel implements Parcelable {
    private String path = "";
    private String name = "";
    private long lastmodified;
    private String size = "";
    private String time = "";
    private String type = "";
    private String albumurl = "";
    private boolean isAudioFile;
    private boolean played;

    public MusicModel() {
    }

    /**
     * Copies every field one by one, giving a separate model whose strings are shared, which is
     * harmless since String is immutable.
     */
    public MusicModel(MusicModel other) {
        path = other.path;
        name = other.name;
        lastmodified = other.lastmodified;
        size = other.size;
        time = other.time;
        type = other.type;
        albumurl = other.albumurl;
        isAudioFile = other.isAudioFile;
        played = other.played;
    }

    public MusicModel(String path, String name, long lastmodified) {
        this.path = path;
        this.name = name;
        this.lastmodified = lastmodified;
    }

    /**
     * Chains to the three-value constructor, so time, type, albumurl and played keep their
     * defaults.
     */
    public MusicModel(String path, String name, long lastmodified, String size, boolean isAudioFile) {
        this(path, name, lastmodified);
        this.size = size;
        this.isAudioFile = isAudioFile;
    }

    /**
     * The read order must match writeToParcel exactly; a mismatch would put values into the wrong
     * fields.
     */
    protected MusicModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        lastmodified = in.readLong();
        size = in.readString();
        time = in.readString();
        type = in.readString();
        albumurl = in.readString();
        // Booleans travel as one byte each, and any non-zero byte reads back as true.
        isAudioFile = in.readByte() != 0;
        played = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild the object, for example in
     * getParcelableExtra.
     */
    public static final Creator<MusicModel> CREATOR = new Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel in) {
            return new MusicModel(in);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, because the model holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(lastmodified);
        dest.writeString(size);
        dest.writeString(time);
        dest.writeString(type);
        dest.writeString(albumurl);
        // Written as 1 or 0 to match the byte reads in the Parcel constructor.
        dest.writeByte((byte) (isAudioFile ? 1 : 0));
        dest.writeByte((byte) (played ? 1 : 0));
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastmodified() {
        return lastmodified;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlbumurl() {
        return albumurl;
    }

    public void setAlbumurl(String albumurl) {
        this.albumurl = albumurl;
    }

    public boolean isAudioFile() {
        return isAudioFile;
    }

    public void setAudioFile(boolean audioFile) {
        isAudioFile = audioFile;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }
}
