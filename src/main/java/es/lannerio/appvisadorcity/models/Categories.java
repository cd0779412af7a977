/*
 * Gson model of the map's categories answer, with a helper that collects their ids.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Categories {

    @SerializedName("categories")
    @Expose
    private List<Category> categories = null;

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Ids of every category, in order; empty when there are none.
     */
    public ArrayList<String> getCategoriesIds() {
        ArrayList<String> ids = new ArrayList<>();
        if (categories != null) {
            for (Category category : categories) {
                // Every entry needs a non-null inner category, or this throws a
                // NullPointerException.
                ids.add(category.getCategory().getId());
            }
        }
        return ids;
    }
}
