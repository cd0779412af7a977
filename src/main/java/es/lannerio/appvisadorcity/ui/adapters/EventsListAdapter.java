/*
 * Flattens events grouped by month into one list, where each month contributes a header entry
 * followed by that month's events. Headers and events are drawn with different layouts. A header
 * is an Event with only its date set to the month key, and getView treats any entry whose title is
 * null as a header. Months follow the TreeMap's key order.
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
import es.lannerio.appvisadorcity.models.Event;
import es.lannerio.appvisadorcity.models.Events;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class EventsListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context context;
    private List<Event> events = new ArrayList<>();

    public EventsListAdapter(Context context, Events events) {
        if (events != null) {
            TreeMap<String, List<Event>> eventsByMonth = events.getEventsByMonth();
            // TreeMap iterates its keys in sorted order, so sections come out sorted by their key
            // strings.
            Set<String> monthKeys = eventsByMonth.keySet();
            for (String key : monthKeys) {
                // Header entry: only the date is set and the title stays null, which is the marker
                // getView checks.
                Event section = new Event();
                section.setDate(key);
                this.events.add(section);
                if (eventsByMonth.containsKey(key)) {
                    List<Event> eventsList = eventsByMonth.get(key);
                    if (eventsList != null) {
                        this.events.addAll(eventsList);
                    }
                }
            }
        }

        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since header entries carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titlesection;
        TextView title;
        TextView tvDate, tvHour;
        ImageView imgIcon;
        View view;
        Event event = events.get(position);
        if (event.getTitle() != null) {
            // convertView is ignored and a fresh row is inflated every time, so a recycled header
            // view is never bound as an event row, or the reverse.
            view = mInflater.inflate(R.layout.list_event, parent, false);
            title = view.findViewById(R.id.txtEventTitle);
            tvDate = view.findViewById(R.id.txtEventDay);
            tvHour = view.findViewById(R.id.txtEventHour);
            imgIcon = view.findViewById(R.id.imgEvent);
            ImageView imgDayIcon = view.findViewById(R.id.imgEventDay);

            Picasso.get()
                    .load(event.getImage())
                    .into(imgIcon);

            title.setText(event.getTitle());
            imgDayIcon.setImageBitmap(PCTUtils.setPrimaryColor(context, R.drawable.icon_calendar));
            tvDate.setText(event.getDay());
            tvHour.setText(event.getHour());
        } else {
            view = mInflater.inflate(R.layout.list_event_section, parent, false);
            titlesection = view.findViewById(R.id.txtTitle);
            // When the primary color is light, the header text is switched to black for contrast;
            // otherwise the layout's text color stays.
            if (PCTUtils.isLight(context.getResources().getColor(R.color.colorPrimary))) {
                titlesection.setTextColor(context.getResources().getColor(android.R.color.black));
            }
            String[] months = context.getResources().getStringArray(R.array.months);
            String date = event.getDate();
            // The key must split into exactly two dash-separated parts, with the month number
            // second. A key whose second part is 3 shows months[3], a space, then the first part.
            // With any other shape the header text is left unset.
            String[] separated = date.split("-");
            if (separated.length == 2) {
                titlesection.setText(String.format("%s %s", months[Integer.valueOf(separated[1])], separated[0]));
            }
        }
        return view;
    }
}
