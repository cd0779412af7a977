/*
 * Shows a month calendar, built with Caldroid as a child fragment, and below it a list of the
 * calendar events that start on one chosen day, both read from the RssParser singleton. When the
 * calendar items are available, every day with an event gets the primary colour, and the day last
 * tapped gets the main colour instead. Tapping a day stores it in selectedDate, rebuilds
 * filteredItems and the list adapter, then redraws the calendar marks. Tapping a list row opens
 * RssItemDetailActivity for that event. While the items are null, a background thread steps the
 * progress bar through a Handler, and the thread is interrupted once the marks are drawn.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.squareup.picasso.Picasso;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.RssItem;
import es.lannerio.appvisadorcity.models.RssParser;
import es.lannerio.appvisadorcity.ui.activities.RssItemDetailActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class AdvancedCalendarFragment extends Fragment {

    /**
     * Written by the animation thread and read by the runnables it posts; it is reset to 0 on each
     * start and climbs to at most 100.
     */
    private int progressStatus = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment, so runnables posted from the
     * animation thread run there rather than on the worker.
     */
    private Handler handler = new Handler();
    private ProgressBar mProgressBar = null;
    /**
     * Holds the running animation thread so it can be interrupted when a new animation starts or
     * when the events are drawn.
     */
    private Thread mThread = null;
    private CaldroidFragment mCaldroidFragment = null;
    /**
     * Null until the first tap; while null, no day gets the selection colour.
     */
    private Date selectedDate = null;
    private ListView listView = null;
    /**
     * Shared by the list adapter and the click listener; a tapped row's position indexes into this
     * list, so it must hold the list the current adapter shows.
     */
    private ArrayList<RssItem> filteredItems = null;

    public static AdvancedCalendarFragment newInstance() {
        return new AdvancedCalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_calendar, container, false);

        mCaldroidFragment = new CaldroidFragment();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, while Caldroid's MONTH argument counts from 1, so March
        // (2) is passed as 3.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);

        mCaldroidFragment.setArguments(args);

        // The list is rebuilt only when the items are loaded. selectedDate is stored before
        // setupCalendarAdapter runs because that method reads it to paint the selection.
        mCaldroidFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {

                if (RssParser.getInstance().getCalendarItems() != null) {
                    filteredItems = filterEvents(date);
                    setupListViewAdapter(filteredItems);
                }

                selectedDate = date;
                setupCalendarAdapter();
            }
        });

        // The child manager keeps the calendar inside this fragment's layout, in the
        // calendarCaldroid container.
        FragmentManager mFragmentManager = getChildFragmentManager();
        if (mFragmentManager != null) {
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.calendarCaldroid, mCaldroidFragment);
            mFragmentTransaction.commit();
        }

        // Both views must be found before setupCalendarAdapter and setupListViewAdapter run,
        // because those methods use them.
        mProgressBar = view.findViewById(R.id.progressBar);
        listView = view.findViewById(R.id.listView);
        setupCalendarAdapter();


        // The list opens on today's events. If nothing is loaded yet, filterEvents returns an
        // empty list and the list shows the placeholder row.
        filteredItems = filterEvents(new Date());
        setupListViewAdapter(filteredItems);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The empty placeholder row has no item behind it
                if (filteredItems != null && position < filteredItems.size()) {
                    RssItem selectedItem = filteredItems.get(position);
                    RssItemDetailActivity.start(getContext(), selectedItem, true);
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() != null) {
            getActivity().setTitle(R.string.title_calendar);
        }
    }

    /**
     * Carga los eventos al mes
     */
    private void setupCalendarAdapter() {

        // A null list means nothing is loaded yet, so the calendar stays unmarked and only the
        // progress animation runs.
        if (RssParser.getInstance().getCalendarItems() == null) {
            startProgressAnimation();
        } else {
            ArrayList<RssItem> items = RssParser.getInstance().getCalendarItems();
            HashMap<Date, Drawable> dateDrawable = new HashMap<>();
            HashMap<Date, Integer> dateTextColor = new HashMap<>();

            // The start Date of each event is the map key, so events with an equal start Date
            // collapse into one entry.
            for (RssItem event : items) {
                dateDrawable.put(event.parseStartDateToDate(), new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                dateTextColor.put(event.parseStartDateToDate(), android.R.color.white);
            }

            mCaldroidFragment.setBackgroundDrawableForDates(dateDrawable);
            mCaldroidFragment.setTextColorForDates(dateTextColor);


            // This is applied after the bulk map, so for a selected day that has events it
            // replaces the primary colour.
            if (selectedDate != null) {
                mCaldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.colorMain)), selectedDate);
            }

            // After the redraw, the progress bar is hidden and any running animation thread is
            // interrupted, which makes its loop return.
            mCaldroidFragment.refreshView();
            mProgressBar.setVisibility(View.GONE);
            if (mThread != null) {
                mThread.interrupt();
            }
        }
    }

    /**
     * A new adapter replaces the old one on each call. When the fragment has no context, the
     * previous adapter stays in place.
     */
    private void setupListViewAdapter(ArrayList<RssItem> items) {
        if (getContext() != null) {
            RssListAdapter adapter = new RssListAdapter(getContext(), items);
            listView.setAdapter(adapter);
        }
    }

    /**
     * ProgressBar animation
     */
    private void startProgressAnimation() {
        mProgressBar.setVisibility(View.VISIBLE);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // 100 steps of 200 ms take about 20 seconds to reach 100.
                while (progressStatus < 100) {
                    progressStatus += 1;
                    // Update the progress bar
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setProgress(progressStatus);
                        }
                    });
                    try {
                        // Sleep for 200 milliseconds.
                        // Just to display the progress slowly
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interruption is recorded and ends the animation.
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.recordException(e);
                        return;
                    }
                }
            }
        };

        // Each start replaces the previous animation, which is stopped, and runs from zero.
        if (mThread != null) {
            mThread.interrupt();
        }
        // The count is reset after the old thread is interrupted, so the new thread counts from
        // zero.
        progressStatus = 0;
        mThread = new Thread(r);
        mThread.start();
    }

    /**
     * Devuelve los eventos para una fecha en concreto
     *
     * @param date Fecha seleccionada
     * @return items
     */
    private ArrayList<RssItem> filterEvents(Date date) {
        // A new list is built on each call, so a caller never shares a list with the parser.
        ArrayList<RssItem> items = new ArrayList<>();

        ArrayList<RssItem> calendarItems = RssParser.getInstance().getCalendarItems();
        // Calendar items may not be loaded yet
        if (calendarItems == null) {
            return items;
        }

        // The comparison uses calendar day, month and year in the default time zone, ignoring
        // time. An event at 23:30 on the selected day matches, while one at 00:10 the next day
        // does not.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(date);
        int selectedMonth = selectedCalendar.get(Calendar.MONTH);
        int selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);
        int selectedYear = selectedCalendar.get(Calendar.YEAR);

        // A single Calendar is reused for every event in the loop instead of creating one per
        // event.
        Calendar eventCalendar = Calendar.getInstance();

        for (RssItem event : calendarItems) {
            eventCalendar.setTime(event.parseStartDateToDate());
            int eventMonth = eventCalendar.get(Calendar.MONTH);
            int eventDay = eventCalendar.get(Calendar.DAY_OF_MONTH);
            int eventYear = eventCalendar.get(Calendar.YEAR);

            if (selectedMonth == eventMonth && selectedDay == eventDay && selectedYear == eventYear) {
                items.add(event);
            }
        }

        // The order comes from RssItem's own natural ordering, which Collections.sort requires it
        // to define.
        Collections.sort(items);
        return items;
    }

    /**
     * Create the adapter for the ListView
     */
    private class RssListAdapter extends BaseAdapter {
        /**
         * This is the list passed in, usually the same list held in filteredItems.
         */
        private final ArrayList<RssItem> items;
        private final LayoutInflater mInflater;
        private final Context mContext;

        RssListAdapter(Context context, ArrayList<RssItem> items) {
            this.items = items;
            this.mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The number of rows in the list: one per item, or a single
         * placeholder row when there are no items.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            int size = items.size();
            return size == 0 ? 1 : size;
        }

        /**
         * Returns the item at the given position, or null for the placeholder row.
         *
         * @see  android.widget.ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return (position < items.size()) ? items.get(position) : null;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // With no items, getCount reports a single row, which uses the empty layout and binds
            // no data.
            if (items.size() == 0) {
                if (view == null) {
                    view = mInflater.inflate(R.layout.list_rss_empty, parent, false);
                }
            } else {
                if (view == null) {
                    view = mInflater.inflate(R.layout.list_rss_item, parent, false);
                }

                // In this branch getCount equals items.size(), so position is always a valid
                // index.
                RssItem item = items.get(position);
                TextView textTitle = view.findViewById(R.id.txtTitle);
                TextView textDate = view.findViewById(R.id.txtDate);
                ImageView icon = view.findViewById(R.id.imgLogo);

                // Both colours and texts are set on every bind, so a recycled row never keeps
                // values from an earlier item.
                textDate.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                textTitle.setText(item.getTitle());
                textTitle.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                textDate.setText(item.cellStartDateString());
                // Picasso loads the logo asynchronously, resizes it to 80 by 80 and centre-crops
                // it, showing the launcher icon until the image arrives.
                Picasso.get().load(item.getLogo()).resize(80, 80).centerCrop().placeholder(R.drawable.ic_launcher).into(icon);
            }

            return view;
        }
    }
}
