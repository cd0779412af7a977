/*
 * Static screen: sets the events service title and puts a fixed string resource into the shared
 * text layout; the up button comes from BaseChildActivity.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import es.lannerio.appvisadorcity.R;

/**
 * A short text about the events service.
 */
public class TicTacTiquetInfoActivity extends BaseChildActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		setTitle(R.string.title_tictactiquet);

		((TextView) findViewById(R.id.txtContent)).setText(R.string.tictactiquet_info);
	}
}
