/*
 * Supplies square grid cells built in code rather than inflated. Each cell is an image loaded by
 * Picasso with a round red counter badge in its top-right corner. The badge shows DataManager's
 * unread notification count, and only on the cell whose url is exactly "app:avisos". The child
 * views carry the Integer tags 1 and 2 so they can be found again when a recycled cell is rebound.
 */
package es.lannerio.appvisadorcity.ui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Datum;

import java.util.List;

public class HomeButtonAdapter extends BaseAdapter {

    /**
     * The cell width is divided by this to size the badge; for example, a 200-pixel cell gets a
     * 50-pixel badge.
     */
    private static final int PART = 4;
    private final List<Datum> mList;
    private final Context mContext;
    /**
     * Width and height of every cell in pixels; the cell and its image share this square size.
     */
    private final int mCellWidth;

    public HomeButtonAdapter(int cellWidth, List<Datum> list, Context context) {
        mCellWidth = cellWidth;
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Datum getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout view;
        // findViewWithTag compares tags with equals, so these freshly boxed Integers still find
        // the children of a recycled cell.
        Integer imageTag = 1;
        Integer counterTag = 2;
        if (convertView == null) {
            // One params object gives both the cell and its image the same square size.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(mCellWidth, mCellWidth);

            view = new RelativeLayout(mContext);
            view.setLayoutParams(params);

            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            imageView.setTag(imageTag);

            int counterSize = mCellWidth / PART;
            TextView counterView = new TextView(mContext);
            counterView.setLayoutParams(new AbsListView.LayoutParams(counterSize, counterSize));
            GradientDrawable shape = new GradientDrawable();
            // A radius of half the badge size rounds the square background into a circle, for
            // example 25 for a 50-pixel badge.
            shape.setCornerRadius(counterSize / 2);
            shape.setColor(ContextCompat.getColor(mContext, R.color.red));
            counterView.setBackground(shape);
            counterView.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
            counterView.setLines(1);
            counterView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
            counterView.setGravity(Gravity.CENTER);
            counterView.setTag(counterTag);
            // Shifts the badge to the right edge; with no vertical offset it sits at the top.
            counterView.setX(mCellWidth - counterSize);
            // Hidden until the bind below decides whether this cell shows a count.
            counterView.setVisibility(View.GONE);

            view.addView(imageView);
            view.addView(counterView);
        } else {
            view = (RelativeLayout) convertView;
        }

        Datum datum = mList.get(position);
        ImageView imageView = view.findViewWithTag(imageTag);
        String image = datum.getImage();

        Picasso.get()
                .load(image)
                .into(imageView);

        TextView counterView = view.findViewWithTag(counterTag);
        // Read again on every bind, so a changed count appears once cells are redrawn.
        int unreadNotifications = DataManager.getInstance().getUnreadNotifications();
        // getUrl must be non-null for contentEquals; only the exact string "app:avisos" gets the
        // badge.
        if (unreadNotifications > 0 && datum.getUrl().contentEquals("app:avisos")) {
            counterView.setText(String.valueOf(unreadNotifications));
            counterView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled cell may still show the badge from its previous
            // item.
            counterView.setVisibility(View.GONE);
        }
        return view;
    }
}
