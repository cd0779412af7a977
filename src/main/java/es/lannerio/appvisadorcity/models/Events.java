/*
 * Wraps the event list that Gson reads from the JSON key events and groups it into year-month
 * buckets held in a TreeMap sorted by key. getEventsByMonth also stores the list's size in size.
 * getSize therefore returns 0 until getEventsByMonth has run on a non-empty list.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class Events {
    @SerializedName("events")
    @Expose
    private final List<Event> eventList = null;

    private int size = 0;

    public List<Event> getEvents() {
        return eventList;
    }

    public TreeMap<String, List<Event>> getEventsByMonth() {
        TreeMap<String, List<Event>> eventsByMonth = new TreeMap<>();
        if (this.eventList != null && this.eventList.size() > 0) {
            size = this.eventList.size();
            Calendar cal = Calendar.getInstance();
            for (Event event : this.eventList) {
                // The event's date string is parsed as a long and scaled by PCTUtils.MILLISECONDS
                // before it becomes a Date. A non-numeric date throws NumberFormatException.
                cal.setTime(new Date(Long.parseLong(event.getDate()) * PCTUtils.MILLISECONDS));
                // Calendar.MONTH is zero-based, so an event in March yields month 2 and a key
                // ending in -02.
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);
                String monthYearKey = String.format(new Locale("es"), "%d-%d", year, month);
                // Months 0 to 9 are zero-padded so that every key has a two-digit month and sorts
                // by time as a string in the TreeMap. Without padding, year-10 would sort before
                // year-2.
                if (month < 10) {
                    monthYearKey = String.format(new Locale("es"), "%d-%02d", year, month);
                }
                List<Event> eventsMonth = new ArrayList<>();
                if (eventsByMonth.containsKey(monthYearKey)) {
                    eventsMonth = eventsByMonth.get(monthYearKey);
                    eventsMonth.add(event);
                } else {
                    eventsMonth.add(event);
                }
                // Re-putting the same list under an existing key only replaces it with itself; a
                // new key gets its fresh single-event list.
                eventsByMonth.put(monthYearKey, eventsMonth);
            }
        }

        return eventsByMonth;
    }

    public int getSize() {
        return size;
    }
}
