package es.lannerio.appvisadorcity.ui.activities;

import android.os.Bundle;

import es.lannerio.appvisadorcity.R;

/**
 * Page of one event: the web screen loading the "eventUrl" extra.
 */
public class TicTacTiquetDetailActivity extends WebActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("eventUrl"));
		getIntent().putExtra("title", getString(R.string.title_tictactiquet));
		super.onCreate(savedInstanceState);
	}
}
