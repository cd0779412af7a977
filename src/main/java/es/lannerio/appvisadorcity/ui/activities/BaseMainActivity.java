package es.lannerio.appvisadorcity.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.lannerio.appvisadorcity.utils.PCTUtils;

/**
 * Base of the main screen: while shown, opens the URL of a tapped featured slide
 * (PCTUtils.BROADCAST_OPEN_URL, sent by ScreenSlidePageFragment) in the in-app web screen.
 */
public abstract class BaseMainActivity extends AppCompatActivity {

	private final BroadcastReceiver mOpenUrlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The slide puts the URL under the same string as the action.
			ContainerActivity.startWeb(BaseMainActivity.this, null, intent.getStringExtra(PCTUtils.BROADCAST_OPEN_URL));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(mOpenUrlReceiver, new IntentFilter(PCTUtils.BROADCAST_OPEN_URL));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOpenUrlReceiver);
	}
}
