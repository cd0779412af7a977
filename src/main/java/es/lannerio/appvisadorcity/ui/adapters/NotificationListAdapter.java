/*
 * Lists notifications and caches a view holder in each row's tag. Each row shows the
 * notification's title and creation text, with the row background tinted by read state. When a
 * user is logged in, read state comes from the notification's readed field; otherwise it comes
 * from DataManager.isRead by id. Read rows are white and unread rows swiss_coffee.
 */
package es.lannerio.appvisadorcity.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Notification;

import java.util.List;

import timber.log.Timber;

public class NotificationListAdapter extends BaseAdapter {
    private final List<Notification> mList;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public NotificationListAdapter(List<Notification> list, Context context) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        try {
            // Uses the numeric notification id when it parses. Otherwise the error is logged and
            // the position is used, so a non-numeric id such as "abc" at position 3 yields 3.
            return Long.parseLong(mList.get(position).getId());
        } catch (NumberFormatException e) {
            Timber.e(e);
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;
        View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_notification, parent, false);
            // A holder is created once per inflated row and stored as its tag, so recycled rows
            // skip the findViewById lookups.
            holder = new NotificationViewHolder(mContext, view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NotificationViewHolder) view.getTag();
        }

        holder.fillNotificationViewHolder(mList.get(position));

        return view;
    }

    /**
     * Caches the row's title and date views plus the row view itself, whose background is
     * recolored on each bind.
     */
    private class NotificationViewHolder {
        private final TextView mTxtTitle;
        private final TextView mTxtCreated;
        private final View mBackground;
        private final Context mContext;

        NotificationViewHolder(Context context, View view) {
            mTxtTitle = view.findViewById(R.id.txtTitle);
            mTxtCreated = view.findViewById(R.id.txtCreated);
            mBackground = view;
            mContext = context;
        }

        void fillNotificationViewHolder(Notification notification) {
            mTxtTitle.setText(notification.getTitle());
            mTxtCreated.setText(notification.getCreated());

            int colorId;
            Boolean isReaded;
            if (DataManager.getInstance().isUserLogged()) {
                // For a logged-in user, any non-null readed value counts as read, whatever its
                // content.
                isReaded = notification.getReaded() != null;
            } else {
                isReaded = DataManager.getInstance().isRead(notification.getId());
            }
            if (isReaded) {
                colorId = android.R.color.white;
            } else {
                colorId = R.color.swiss_coffee;
            }

            // The background is set on every bind, so a recycled row never keeps the previous
            // notification's color.
            mBackground.setBackgroundColor(ContextCompat.getColor(mContext, colorId));
        }
    }
}
