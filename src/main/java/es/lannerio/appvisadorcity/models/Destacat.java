/*
 * Holds a url, an image and a text value that Gson reads from the JSON keys of the same names, and
 * passes them between Android components as a Parcelable. A Parcel stores values by position, so
 * writeToParcel and readFromParcel must keep the same order: url, then image, then text. CREATOR
 * rebuilds an instance through the private Parcel constructor.
 */
package es.lannerio.appvisadorcity.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Destacat implements Parcelable {

    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("text")
    @Expose
    private String text;

    public Destacat(String url, String image, String text) {
        this.url = url;
        this.image = image;
        this.text = text;
    }


    private Destacat(Parcel in) {
        readFromParcel(in);
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }


    @Override
    public int describeContents() {
        // Returns 0 because only strings are written to the parcel and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.image);
        dest.writeString(this.text);
    }

    private void readFromParcel(Parcel in) {
        this.url = in.readString();
        this.image = in.readString();
        this.text = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when it unmarshals a Destacat from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public Destacat createFromParcel(Parcel in) {
            return new Destacat(in);
        }

        public Destacat[] newArray(int size) {
            return new Destacat[size];
        }
    };
}
