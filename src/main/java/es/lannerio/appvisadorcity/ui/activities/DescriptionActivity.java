/*
 * Pre-fills an edit box with the current complaint's details and, when Save is tapped, returns the
 * edited text in the result intent.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;

/**
 * Edits the description of the current complaint; saving answers it with RESULT_OK under
 * EXTRA_DESCRIPTION. Leaving without saving keeps the old one.
 */
public class DescriptionActivity extends BaseChildActivity {

	private static final String EXTRA_DESCRIPTION = "digital.ajuntament.castelloli:COMPLAINT_DESCRIPTION";

	private EditText mEditDescription = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);
		setTitle(R.string.title_description);

		mEditDescription = findViewById(R.id.editDescription);
		// Starting from the stored details means that saving without any edit returns the same
		// text unchanged.
		mEditDescription.setText(DataManager.getInstance().getCurrentComplaint().getDetails());

		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final Intent data = new Intent();
				data.putExtra(EXTRA_DESCRIPTION, mEditDescription.getText().toString());
				// Only Save sets a result; the up button finishes through BaseChildActivity, and
				// the caller then gets RESULT_CANCELED.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
