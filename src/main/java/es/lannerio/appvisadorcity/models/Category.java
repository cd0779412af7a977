/*
 * Wraps a single InnerCategory that Gson reads from the JSON key "category", so the response holds
 * the category one object level deeper.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("category")
    @Expose
    private InnerCategory category;

    public InnerCategory getCategory() {
        return category;
    }

    public void setCategory(InnerCategory category) {
        this.category = category;
    }

}
