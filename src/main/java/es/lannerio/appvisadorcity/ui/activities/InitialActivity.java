/*
 * Splash screen that starts the app's loading work and then picks the first real screen. It loads
 * the user, RSS, notifications, complaint types and POIs, and sends the push ID; none of these
 * results are awaited here. When HomeService returns the home data, it waits 2 seconds, then opens
 * HomeActivity if the home has at least one data item, or BottomNavigationActivity if not, and
 * finishes itself.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.lannerio.appvisadorcity.HomeCallback;
import es.lannerio.appvisadorcity.IncidenceCallback;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.managers.POIsManager;
import es.lannerio.appvisadorcity.managers.PushNotificationManager;
import es.lannerio.appvisadorcity.models.ComplaintTypes;
import es.lannerio.appvisadorcity.models.Home;
import es.lannerio.appvisadorcity.models.RssParser;
import es.lannerio.appvisadorcity.services.ComplaintService;
import es.lannerio.appvisadorcity.services.HomeService;
import es.lannerio.appvisadorcity.services.NotificationService;

public class InitialActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		DataManager.getInstance().retrieveUser(this);
		RssParser.getInstance().retrieveRss(this);
		final View imageButton = findViewById(R.id.imageButton);
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.maker.example/"));
				startActivity(intent);
				// Tapping the image opens an outside web page and cancels the pending home request
				// through HomeService.
				HomeService.cancelRequest(InitialActivity.this);
			}
		});
		final TextView txtVersion = findViewById(R.id.txtVersion);
		txtVersion.setText(String.format("%s(%s)",  "1.0.5", 6));

		NotificationService.retrieveNotifications(this);

		HomeService.getHome(this, new HomeCallback() {
			@Override
			public void completedCallback(final Home home) {
				// The Handler is created in the callback and delays the move to the next screen by
				// 2000 ms.
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A null home, null data or empty data list all fall back to the
						// bottom-navigation screen.
						if (home != null && home.getData() != null && home.getData().size() > 0) {
							HomeActivity.start(InitialActivity.this, home);
						} else {
							BottomNavigationActivity.start(InitialActivity.this);
						}
						// Finishing keeps this splash screen out of the back stack.
						finish();
					}
				},2000);
			}
		});

		// Stored types are loaded first; the network result replaces and saves them only when it
		// has at least one type.
		DataManager.getInstance().retrieveTypes(this);
		ComplaintService.getComplaintTypes(this, new IncidenceCallback() {
			@Override
			public void completedCallback(final ComplaintTypes data) {
				if (data != null && data.getData() != null && data.getData().size() > 0) {
					DataManager.getInstance().setTypes(data);
					DataManager.storeTypes(InitialActivity.this);
				}
			}
		});

		POIsManager.getPOIs(this);
		PushNotificationManager.sendPushNotificationManagerID(this);
	}
}
