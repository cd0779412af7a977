/*
 * Shows the complaint that DataManager holds as current: its number, address and details. It also
 * shows its type name, found by matching the type id against DataManager's complaint types.
 * Leaving by back instead of OK gives the caller RESULT_CANCELED, the default result.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Complaint;
import es.lannerio.appvisadorcity.models.Type;

/**
 * Shows the complaint just saved (DataManager's current complaint); OK answers RESULT_OK.
 */
public class ComplaintDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_detail);
		setTitle(R.string.title_complaints);

		final Complaint complaint = DataManager.getInstance().getCurrentComplaint();
		((TextView) findViewById(R.id.txtId)).setText(getString(R.string.complaint_number, complaint.getId()));
		((TextView) findViewById(R.id.txtAddress)).setText(complaint.getAddress());
		((TextView) findViewById(R.id.txtDetails)).setText(complaint.getDetails());

		// The complaint holds the type id; its name comes from the complaint types.
		for (final Type type : DataManager.getInstance().getTypes().getData()) {
			// The first type whose id equals the complaint's type wins. When none matches, txtType
			// keeps whatever text the layout gives it.
			if (type.getId().equals(complaint.getType())) {
				((TextView) findViewById(R.id.txtType)).setText(type.getName());
				break;
			}
		}

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
