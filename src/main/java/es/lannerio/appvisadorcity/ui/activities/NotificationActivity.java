/*
 * Lists the notifications held in DataManager and opens the detail screen for the one tapped. The
 * list is rebuilt on each resume and whenever NotificationService sends
 * BROADCAST_SETUP_NOTIFICATIONS_ADAPTER. So the stored notifications show at once, and the fresher
 * ones fetched in onResume replace them when the broadcast arrives. An empty list shows a message
 * text instead.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Notification;
import es.lannerio.appvisadorcity.services.NotificationService;
import es.lannerio.appvisadorcity.ui.adapters.NotificationListAdapter;

public class NotificationActivity extends AppCompatActivity {

	private ListView mListView = null;
	private TextView mMessage = null;
	private NotificationListAdapter notificationListAdapter = null;

	/**
	 * Opens NotificationDetailActivity with the tapped item's id and HTML content as extras.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Intent intent = new Intent(NotificationActivity.this, NotificationDetailActivity.class);
			// The Bundle is given a capacity of 2 for the two extras put below.
			final Bundle bundle = new Bundle(2);
			final Notification notification = (Notification) notificationListAdapter.getItem(position);
			bundle.putString("id", notification.getId());
			bundle.putString("contentHtml",	notification.getContentHtml());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Rebuilds the list when the notification service says new data is stored.
	 */
	private final BroadcastReceiver mSetupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			setupAdapter();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mListView = findViewById(R.id.listview);
		mMessage = findViewById(R.id.txtNotifications);
		mListView.setOnItemClickListener(itemClickListener);

		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// Registered in onCreate and unregistered in onDestroy, so updates also arrive while
		// another screen is on top.
		manager.registerReceiver(mSetupReceiver, new IntentFilter(NotificationService.BROADCAST_SETUP_NOTIFICATIONS_ADAPTER));
		setTitle(R.string.title_notifications);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored notifications are shown first; the fetch below refreshes them through the
		// broadcast.
		setupAdapter();
		NotificationService.retrieveNotifications(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(mSetupReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		}
		// The item is also passed to super, whatever its id.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a fresh adapter from DataManager's current notifications each time, so the list
	 * always reflects the latest stored data.
	 */
	private void setupAdapter() {
		// The list and message are reset before checking, so only one of them ends up visible.
		mListView.setAdapter(null);
		mMessage.setVisibility(View.GONE);

		notificationListAdapter = new NotificationListAdapter(DataManager.getInstance().getNotifications(),	this);
		if (notificationListAdapter.getCount() > 0) {
			mListView.setAdapter(notificationListAdapter);
		} else {
			mMessage.setVisibility(View.VISIBLE);
		}
	}
}
