/*
 * Shows a list of RSS items of one type, news or calendar, taken straight from the lists held by
 * the RssParser singleton. The type comes in through the arguments bundle and is read in onAttach,
 * before onCreateView calls setupAdapter. While the parser's list for that type is still null, a
 * background thread fills the progress bar. A local broadcast for that type, registered in
 * onResume and unregistered in onStop, calls setupAdapter again; once the list exists it sets the
 * adapter, hides the bar and interrupts the thread.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.RssItem;
import es.lannerio.appvisadorcity.models.RssItem.RssType;
import es.lannerio.appvisadorcity.models.RssParser;
import es.lannerio.appvisadorcity.ui.activities.RssItemDetailActivity;
import es.lannerio.appvisadorcity.ui.adapters.RssItemListAdapter;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * {@link Fragment}
 * Listado de items RSS (noticias o calendario).
 */
public class RssItemListFragment extends Fragment {

  /**
   * Bundle key under which newInstance stores the RssType and onAttach reads it back.
   */
  private static final String ARG_RSSTYPE   = "digital.ajuntament.castelloli:RssType";
  /**
   * The animation takes 100 steps of 200 ms, so the bar fills in about 20 seconds unless
   * setupAdapter or onDestroyView interrupts it first.
   */
  private static final int MAX_PROGRESS = 100;
  private static final int MILLIS       = 200;

  private RssType mTypeRSS = null;
  /**
   * Written by the animation thread and read by runnables it posts through the handler, which
   * belongs to the looper of the thread that built the fragment.
   */
  private int     progressStatus = 0;
  private final Handler handler        = new Handler();

  private ProgressBar mProgressBar = null;
  private ListView   mListView    = null;
  private Thread     mThread      = null;

  /**
   * The tapped position is used as an index into the parser's own list, not the adapter, so rows
   * must stay in that list's order. If the type is neither CALENDAR nor NEWS, or the list is null,
   * nothing opens.
   */
  private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener () {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      RssItem          rssItem    = null;
      boolean          isCalendar = false;

      // Obtenemos el item
      if (mTypeRSS == RssType.CALENDAR) {
        if (RssParser.getInstance().getCalendarItems() != null) {
          rssItem    = RssParser.getInstance().getCalendarItems().get(position);
          // Only calendar items open the detail screen in calendar mode.
          isCalendar = true;
        }
      } else if (mTypeRSS == RssType.NEWS) {
        if (RssParser.getInstance().getNewsItems() != null) {
          rssItem    = RssParser.getInstance().getNewsItems().get(position);
        }
      }

      if (rssItem != null) {
        // Abrimos el detalle
        RssItemDetailActivity.start(getContext(), rssItem, isCalendar);
      }
    }
  };

  /**
   * Both receivers just rebuild the list. They are separate objects so that onResume registers
   * only the one matching mTypeRSS.
   */
  private final BroadcastReceiver mNewsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      setupAdapter(context);
    }
  };
  private final BroadcastReceiver mCalendarReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      setupAdapter(context);
    }
  };

  public RssItemListFragment() {
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return Fragment instance.
   */
  public static RssItemListFragment newInstance(RssType typeRSS) {
    RssItemListFragment fragment = new RssItemListFragment();
    Bundle              args     = new Bundle();

    // The bundle is filled after setArguments, which works because the fragment keeps that same
    // Bundle object.
    fragment.setArguments(args);
    // Parámetros
    args.putSerializable(ARG_RSSTYPE, typeRSS);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view    = inflater.inflate(R.layout.activity_rss_item_list, container, false);

    mListView = view.findViewById(R.id.itemListView);
    mListView.setOnItemClickListener(itemClickListener);

    mProgressBar = view.findViewById(R.id.progressBar);

    // mTypeRSS is already set here because onAttach runs before onCreateView.
    setupAdapter(getActivity());

    setHasOptionsMenu(true);

    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Without arguments mTypeRSS stays null; setupAdapter then shows an empty list and no receiver
    // is ever registered.
    if (getArguments() != null && getActivity() != null) {
      mTypeRSS = (RssType) getArguments().getSerializable(ARG_RSSTYPE);
      if (DataManager.getInstance().getSelectedData() != null) {
        Datum data = DataManager.getInstance().getSelectedData();
        getActivity().setTitle(data.getTitle());
      } else {
        // The selected Datum's title wins. Otherwise any type other than CALENDAR, null included,
        // gets the news title.
        int titleID = mTypeRSS == RssType.CALENDAR ? R.string.title_calendar : R.string.title_news;
        getActivity().setTitle(titleID);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (getActivity() != null) {
      // Only the reload broadcast for this fragment's type triggers setupAdapter.
      if (mTypeRSS == RssType.CALENDAR) {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCalendarReceiver,new IntentFilter(RssParser.BROADCAST_RELOAD_CALENDAR));
      } else if (mTypeRSS == RssType.NEWS) {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewsReceiver, new IntentFilter(RssParser.BROADCAST_RELOAD_NEWS));
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (getActivity() != null) {
      // Both receivers are unregistered, whichever one was registered.
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCalendarReceiver);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewsReceiver);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Paramos la animación
    if (mThread != null) {
      // Stops the thread so it no longer posts progress updates to a bar whose view is gone.
      mThread.interrupt();
    }
  }

  /**
   * Called from onCreateView and from the reload broadcasts. The mListView check skips a broadcast
   * that arrives before any view exists.
   */
  private void setupAdapter(Context context) {
    // Adaptador al ListView
    if (mListView != null) {
      // Clearing first means the rows are empty while the animation runs if the list is still
      // null.
      mListView.setAdapter(null);
      // This empty list is kept only when mTypeRSS matches neither type, so a null type shows an
      // empty list and no progress bar.
      ArrayList<RssItem> list = new ArrayList<> ();
      if (mTypeRSS == RssType.CALENDAR) {
        list = RssParser.getInstance().getCalendarItems();
      } else if (mTypeRSS == RssType.NEWS) {
        list = RssParser.getInstance().getNewsItems();
      }

      if (list != null) {
        // Se fija el adaptador
        RssItemListAdapter adapter = new RssItemListAdapter(context, list , mTypeRSS);
        // The adapter receives the parser's list itself, the same list the click listener indexes.
        mListView.setAdapter(adapter);
        // Paramos el progressBar
        mProgressBar.setVisibility(View.GONE);
        // Paramos la animación
        if (mThread != null) {
          mThread.interrupt();
        }
      } else {
        // Lanzamos la animación
        startProgressAnimation();
      }
    }
  }

  /**
   * Any running animation is interrupted and progress is reset before the new thread starts.
   */
  private void startProgressAnimation()  {
    // Visibilidad del ProgressBar
    mProgressBar.setVisibility(View.VISIBLE);
    // Each start replaces the previous animation, which is stopped, and runs from zero.
    if (mThread != null) {
      mThread.interrupt();
    }
    progressStatus = 0;
    // Hilo de la animación
    mThread = new Thread(new Runnable() {
      public void run() {
        // Runs at most MAX_PROGRESS times, adding 1 each pass, so it ends at 100.
        while (progressStatus < MAX_PROGRESS) {
          // Avanzamos el progreso
          progressStatus += 1;
          // Update the progress bar
          handler.post(new Runnable() {
            public void run() {
              // The runnable reads progressStatus when it runs on the handler's thread, so it may
              // show a newer value than the one current at posting.
              mProgressBar.setProgress(progressStatus);
            }
          });
          try {
            // Sleep for MILLIS millisecond.
            Thread.sleep(MILLIS);
          } catch (InterruptedException e) {
            // An interrupt during the sleep, or one set between sleeps, makes sleep throw and ends
            // the thread.
            Timber.e(e);
            // Animación detenida
            return;
          }
        }
      }
    });
    mThread.start();
  }
}
