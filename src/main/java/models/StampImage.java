/*
 * Value object carried between screens in a Parcel. writeToParcel writes the path, then the
 * timestamp, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The photo Add_Stamp_Screen stamps: its file path and the time it was taken. Passed as the
 * "image_data" extra.
 */
public class StampImage implements Parcelable {
    private final String path;
    private final long timestamp;

    public StampImage(String path, long timestamp) {
        this.path = path;
        this.timestamp = timestamp;
    }

    protected StampImage(Parcel in) {
        this(in.readString(), in.readLong());
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(timestamp);
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild instances from a Parcel; it
     * must stay public static final and keep that name.
     */
    public static final Creator<StampImage> CREATOR = new Creator<StampImage>() {
        @Override
        public StampImage createFromParcel(Parcel in) {
            return new StampImage(in);
        }

        @Override
        public StampImage[] newArray(int size) {
            return new StampImage[size];
        }
    };
}
