/*
 * Lists events fetched by TicTacTiquetService each time the fragment resumes. onResume starts a
 * thread-driven progress animation and requests the events. The callback stops the animation and,
 * if the fragment still has a context, builds the adapter or shows the error text when no events
 * came back. Tapping a row opens the detail activity with that event's URL, and the options menu
 * adds an info entry that opens another activity.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.TicTacTiquetCallback;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.Event;
import es.lannerio.appvisadorcity.models.Events;
import es.lannerio.appvisadorcity.services.TicTacTiquetService;
import es.lannerio.appvisadorcity.ui.activities.TicTacTiquetDetailActivity;
import es.lannerio.appvisadorcity.ui.activities.TicTacTiquetInfoActivity;
import es.lannerio.appvisadorcity.ui.adapters.EventsListAdapter;

import timber.log.Timber;

/**
 * TicTacTiquetListFragment.
 */
public class TicTacTiquetListFragment extends Fragment {

  /**
   * The animation takes 100 steps of 200 ms, about 20 seconds to fill the bar if the service never
   * answers.
   */
  private static final int MAX_PROGRESS = 100;
  private static final int MILLIS       = 200;

  private ListView   mListView      = null;
  private ProgressBar mProgressBar  = null;
  private TextView  mErrorTextView = null;
  private Thread     mThread        = null;
  /**
   * Carries progress updates from the animation thread to the looper of the thread that built the
   * fragment.
   */
  private final Handler handler = new Handler();
  private int     progressStatus = 0;

  /**
   * Factory.
   * @return Instancia.
   */
  public static TicTacTiquetListFragment newInstance() {
    return new TicTacTiquetListFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_tic_tac_tiquet_list, container, false);

    mListView      = view.findViewById(R.id.listView);
    mProgressBar   = view.findViewById(R.id.progressBar);
    mErrorTextView = view.findViewById(R.id.errorTextView);

    // Asignación del listener de click en items del ListView
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the adapter's getItem returns an Event, which holds for the
        // EventsListAdapter set in setupAdapter.
        Event  event = (Event) mListView.getAdapter().getItem(position);
        String url   = event.getUrl();

        Intent intent = new Intent(getContext(), TicTacTiquetDetailActivity.class);
        // Only the event's URL is passed to the detail screen, under the key "eventUrl".
        intent.putExtra("eventUrl", url);
        startActivity(intent);
      }
    });

    // Con options menu
    setHasOptionsMenu(true);
    // Personalizamos el título.
    if (getActivity() != null) {
      // The selected Datum's title wins over the default TicTacTiquet title.
      if (DataManager.getInstance().getSelectedData() != null) {
        Datum data = DataManager.getInstance().getSelectedData();
        getActivity().setTitle(data.getTitle());
      } else {
        getActivity().setTitle(R.string.title_tictactiquet);
      }
    }

    return view;
  }

  @Override
  public void onResume() {
    // The animation restarts and the events are fetched again on every resume, so returning to
    // this screen reloads the list.
    super.onResume();

    // Lanzamos la animación
    startProgressAnimation();

    // Invocamos el servicio
    TicTacTiquetService.getEvents(getContext(), new TicTacTiquetCallback() {
      @Override
      public void completedCallback(Events events) {
        // Paramos la animación
        stopProgressAnimation();
        // Nothing is shown once the user has left the screen.
        if (getContext() == null) {
          // stopProgressAnimation has already run, so the bar is hidden even when the fragment has
          // no context and nothing else is shown.
          return;
        }

        // OK
        if (events != null && events.getEvents() != null) {
          // A non-null Events with a non-null list hides the error and rebuilds the adapter.
          // Otherwise the error shows and the adapter from an earlier load stays in place.
          mErrorTextView.setVisibility(View.GONE);
          // Montamos el ListView
          setupAdapter(events);
        } else {
          // Sin eventos
          mErrorTextView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.menu_tictactiquet, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Información
    if (item.getItemId() == R.id.action_info) {
      // Opens the info screen, then the item is still passed to super.
      Intent  intent = new Intent(getContext(), TicTacTiquetInfoActivity.class);
      startActivity(intent);
    }

    return super.onOptionsItemSelected(item);
  }

  private void setupAdapter(Events events) {
    if (mListView != null) {
      // Clearing first means a null events value leaves the list empty.
      mListView.setAdapter(null);
      if (events != null) {
        EventsListAdapter adapter = new EventsListAdapter(getContext(), events);
        mListView.setAdapter(adapter);
      }
    }
  }

  /**
   * Resets progress to zero and starts a new thread that advances it by 1 every MILLIS ms up to
   * MAX_PROGRESS.
   */
  private void startProgressAnimation()  {
    // Visibilidad del ProgressBar
    mProgressBar.setVisibility(View.VISIBLE);
    // Each start runs from zero.
    progressStatus = 0;
    // Hilo de la animación
    mThread = new Thread(new Runnable() {
      public void run() {
        while (progressStatus < MAX_PROGRESS) {
          // Avanzamos el progreso
          progressStatus += 1;
          // Update the progress bar
          handler.post(new Runnable() {
            public void run() {
              mProgressBar.setProgress(progressStatus);
            }
          });
          try {
            // Sleep for MILLIS millisecond.
            Thread.sleep(MILLIS);
          } catch (InterruptedException e) {
            // An interrupt during or before a sleep makes sleep throw, which ends the thread.
            Timber.e(e);
            // Animación detenida
            return;
          }
        }
      }
    });
    mThread.start();
  }

  /**
   * Hides the bar, then interrupts the thread, which ends at its current or next sleep.
   */
  private void stopProgressAnimation() {
    // Visibilidad del ProgressBar
    mProgressBar.setVisibility(View.GONE);
    // Paramos el hilo de la animación
    if (mThread != null) {
      mThread.interrupt();
    }
  }
}
