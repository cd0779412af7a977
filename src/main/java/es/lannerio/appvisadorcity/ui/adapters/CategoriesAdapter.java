/*
 * Backs a list of categories, drawing each row with the category name and a tinted check mark. The
 * check is visible only when the category's id is in the selected-id list passed to the
 * constructor. That list is kept as the same object the caller passed, so ids the caller adds or
 * removes show up the next time rows are drawn.
 */
package es.lannerio.appvisadorcity.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.Categories;
import es.lannerio.appvisadorcity.models.Category;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoriesAdapter extends BaseAdapter {
    private final ArrayList<String> categoriesIds;
    /**
     * Starts empty so the adapter reports zero rows when the constructor gets null categories or a
     * null inner list.
     */
    private List<Category> categories = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final Context context;

    public CategoriesAdapter(Context context, Categories categories, ArrayList<String> selectedIds) {
        if (categories != null && categories.getCategories() != null) {
            this.categories = categories.getCategories();
        }
        this.context = context;
        // Not null-checked: getView calls contains on it for every row, so it must be non-null
        // once rows are drawn.
        this.categoriesIds = selectedIds;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The category id string is parsed as the row id, so an id that is not a decimal long
        // throws NumberFormatException here.
        return Long.parseLong(categories.get(position).getCategory().getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is; its title, check bitmap and check visibility are all set
        // again below, so nothing from the previous category carries over.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_category, parent, false);
        }
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        ImageView imgCheck = view.findViewById(R.id.imgCheck);

        Category category = categories.get(position);
        txtTitle.setText(category.getCategory().getCategory());

        // The check bitmap comes from PCTUtils.setPrimaryColor and is rebuilt on every bind.
        imgCheck.setImageBitmap(PCTUtils.setPrimaryColor(context, R.drawable.check));
        if (categoriesIds.contains(category.getCategory().getId())) {
            imgCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the
            // row is selected.
            imgCheck.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
