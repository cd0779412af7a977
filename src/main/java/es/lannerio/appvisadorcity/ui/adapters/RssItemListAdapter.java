/*
 * Shows RSS items as rows with a title, a date line and a logo. The date line shows the item's
 * start date for calendar feeds and its publication date for every other feed type. The feed type
 * is fixed when the adapter is built. Logos are loaded by Picasso, scaled and cropped to 80 by 80,
 * with the ic_launcher drawable as the placeholder.
 */
package es.lannerio.appvisadorcity.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.RssItem;

import java.util.ArrayList;

public class RssItemListAdapter extends BaseAdapter {
    private final RssItem.RssType rssType;
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final ArrayList<RssItem> items;

    public RssItemListAdapter(Context context, ArrayList<RssItem> rssItems, RssItem.RssType rssType) {
        this.items = rssItems;
        this.rssType = rssType;
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null rather than throwing.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_rss_item, parent, false);
        }

        RssItem item = items.get(position);

        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtDate = view.findViewById(R.id.txtDate);
        ImageView imgLogo = view.findViewById(R.id.imgLogo);

        // Both text colors are forced to black on every bind, overriding whatever the layout sets.
        txtDate.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        txtTitle.setText(item.getTitle());
        // Computed on every bind, even when the calendar branch below shows the start date
        // instead.
        String pubDate = item.cellPubDateString();
        txtTitle.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));

        txtDate.setText(rssType == RssItem.RssType.CALENDAR ? item.cellStartDateString() : pubDate);

        Picasso.get()
                .load(item.getLogo())
                .resize(80, 80)
                .centerCrop()
                .placeholder(R.drawable.ic_launcher)
                .into(imgLogo);

        return view;
    }
}
