/*
 * Shows the stored notifications in a pull-to-refresh list and opens a detail screen for the
 * tapped one. Each resume and each swipe asks NotificationService to retrieve notifications. A
 * local broadcast receiver listens for the service's setup-adapter action and rebuilds the list
 * from the notifications held by the DataManager singleton. The receiver is registered while the
 * view is created and unregistered on detach, so setupAdapter runs only between those two points.
 * When there are no notifications, the list is left without an adapter and a message text is shown
 * instead.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.Notification;
import es.lannerio.appvisadorcity.services.NotificationService;
import es.lannerio.appvisadorcity.ui.activities.NotificationDetailActivity;
import es.lannerio.appvisadorcity.ui.adapters.NotificationListAdapter;
import es.lannerio.appvisadorcity.utils.PCTUtils;

/**
 * Notifications list fragment
 *
 */
public class NotificationFragment extends Fragment {

    private ListView mListView = null;
    private TextView mMessage = null;
    /**
     * Replaced on every setup broadcast, and the click listener reads items from it, so a tap
     * always resolves against the most recently built list.
     */
    private NotificationListAdapter notificationListAdapter = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notification, container, false);

        mListView = view.findViewById(R.id.listview);
        mMessage = view.findViewById(R.id.txtNotifications);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // A swipe only starts a retrieval; the spinner keeps running until setupAdapter stops it
        // after the setup broadcast arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NotificationService.retrieveNotifications(getActivity());
            }
        });

        // List view listener
        mListView.setOnItemClickListener(itemClickListener);

        // With no attached activity nothing is sent or registered, and no setup broadcast will
        // reach this fragment.
        if(getActivity() != null) {
            // Hide banner and register broadcast receiver
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(new Intent(PCTUtils.BROADCAST_HIDE_BANNER));
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(mSetupReceiver, new IntentFilter(NotificationService.BROADCAST_SETUP_NOTIFICATIONS_ADAPTER));
        }

        // Menu
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A selected Datum supplies the screen title; without one, the generic notifications title
        // is used.
        if(getActivity() != null) {
            if (DataManager.getInstance().getSelectedData() != null) {
                Datum data = DataManager.getInstance().getSelectedData();
                getActivity().setTitle(data.getTitle());
            } else {
                getActivity().setTitle(R.string.title_notifications);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first display, so the list is
        // refreshed each time.
        NotificationService.retrieveNotifications(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The receiver is removed through the same application-context manager it was registered
        // with.
        if(getActivity() != null) {
            // Unregister broadcast receiver
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mSetupReceiver);
        }
    }

    /**
     * Init list
     */
    private void setupAdapter() {
        if(getActivity() != null) {
            // Detaching the old adapter first means an empty result leaves no stale rows visible
            // behind the message.
            mListView.setAdapter(null);
            mMessage.setVisibility(View.GONE);
            notificationListAdapter = new NotificationListAdapter(DataManager.getInstance().getNotifications(), getActivity().getApplicationContext());
            // With zero notifications, for example after a refresh that returns none, the ListView
            // keeps a null adapter and the message becomes visible.
            if (notificationListAdapter.getCount() > 0) {
                mListView.setAdapter(notificationListAdapter);
            } else {
                mMessage.setVisibility(View.VISIBLE);
            }
        }

        // This runs even without an activity, so the refresh spinner is stopped after every setup
        // broadcast.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * AdapterView listener.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
            // The detail screen receives the notification's id and HTML content under the keys id
            // and contentHtml.
            Bundle bundle = new Bundle(2);
            // The position indexes the adapter that is current at the moment of the tap.
            Notification notification = (Notification) notificationListAdapter.getItem(position);
            bundle.putString("id", notification.getId());
            bundle.putString("contentHtml", notification.getContentHtml());
            intent.putExtras(bundle);
            startActivity(intent);
        }

    };

    /**
     * Broadcast Receiver.
     */
    private final BroadcastReceiver mSetupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupAdapter();
        }
    };

}
