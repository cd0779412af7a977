package es.lannerio.appvisadorcity.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.services.NotificationService;
import es.lannerio.appvisadorcity.utils.PCTUtils;

/**
 * Shows a notification's HTML (extras "id" and "contentHtml") and marks it read: on the server
 * when logged in, in DataManager's local read set otherwise.
 */
public class NotificationDetailActivity extends BaseChildActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		setTitle(R.string.title_notifications);

		final TextView txtContent = findViewById(R.id.txtContent);
		txtContent.setText(PCTUtils.getHtml(getIntent().getStringExtra("contentHtml")));

		final String id = getIntent().getStringExtra("id");
		if (DataManager.getInstance().isUserLogged()) {
			NotificationService.readNotification(this, id);
		} else {
			// Recorded locally, so the list shows it read and sign-in sends it in the bulk read.
			DataManager.getInstance().addReadNotification(this, id);
		}
	}
}
