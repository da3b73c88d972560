/*
 * Parcelable value object for a media entry, holding a name, a path and an optional duration, so
 * it can be passed between Android components. writeToParcel and the Parcel constructor must write
 * and read the fields in the same order, or unparcelled values land in the wrong fields.
 */
package galsavio.new_year_2015_fireworks.media;

import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
    private String name;
    private String path;
    /**
     * Boxed so a missing duration can be null, which the parcel format records with a flag byte.
     */
    private Long duration;

    /**
     * Leaves every field null for the setters to fill.
     */
    public Media(){}

    public Long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Android rebuilds instances from a parcel through this static CREATOR field.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {

        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        // A flag byte tells the constructor whether a duration long follows.
        dest.writeByte((byte) (duration != null ? 1 : 0));
        if (duration != null)
            dest.writeLong(duration);
    }

    public Media(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        // Expects a flag byte after the two strings, then a long only when the flag is set.
        this.duration = in.readByte() != 0 ? in.readLong() : null;
    }
}
