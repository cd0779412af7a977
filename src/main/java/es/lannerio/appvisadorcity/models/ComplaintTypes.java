package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ComplaintTypes {

    @SerializedName("data")
    @Expose
    private List<Type> data = null;

    public List<Type> getData() {
        return data;
    }

    /**
     * Type names in the order of getData, so a list position is also an index into getData.
     */
    public List<String> listComplaintTypes() {
        List<String> names = new ArrayList<>();
        if (data != null) {
            for (Type type : data) {
                names.add(type.getName());
            }
        }
        return names;
    }
}
