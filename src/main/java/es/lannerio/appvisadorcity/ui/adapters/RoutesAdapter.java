/*
 * Shows each route from a Routes object as a row with its name and a logo loaded by Picasso, using
 * the ic_launcher drawable as the placeholder. mRoutes.getData() is read on every call rather than
 * copied, so the count and rows follow whatever list it returns at that moment.
 */
package es.lannerio.appvisadorcity.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.Routes;

public class RoutesAdapter extends BaseAdapter {
    private final Routes mRoutes;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public RoutesAdapter(Context context, Routes routes) {
        mRoutes = routes;
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mRoutes.getData().size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing; negative positions still
        // reach get.
        return position < mRoutes.getData().size() ? mRoutes.getData().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused; both title and logo are set on each bind.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_route, parent, false);
        }

        Datum datum = mRoutes.getData().get(position);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        ImageView imgLogo = view.findViewById(R.id.imgLogo);
        txtTitle.setText(datum.getName());

        // Picasso cancels any earlier load into the same ImageView, so a recycled row does not end
        // up with the previous route's logo.
        Picasso.get()
                .load(datum.getImage())
                .placeholder(R.drawable.ic_launcher)
                .into(imgLogo);

        return view;
    }
}
