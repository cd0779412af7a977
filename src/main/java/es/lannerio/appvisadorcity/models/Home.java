/*
 * Holds the two lists that Gson reads from this response: Destacat entries under "destacats" and
 * Datum entries under "data". A list stays null when its key is absent.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Home {

    @SerializedName("destacats")
    @Expose
    private List<Destacat> destacats = null;
    @SerializedName("data")
    @Expose
    private List<Datum> data = null;

    public List<Destacat> getDestacats() {
        return destacats;
    }

    public void setDestacats(List<Destacat> destacats) {
        this.destacats = destacats;
    }

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }

}
