package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class POIs {

    @SerializedName("data")
    @Expose
    private List<POI> data = null;

    /**
     * Never null: an empty list when the answer had none.
     */
    public List<POI> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
