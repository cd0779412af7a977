/*
 * Gson model of one complaint type: its id and display name.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A complaint type.
 */
public class Type {

    /**
     * The identifier, separate from the name that ComplaintTypes.listComplaintTypes lists.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
