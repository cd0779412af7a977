package es.lannerio.appvisadorcity.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.utils.InsideWebViewClient;

/**
 * Page of one event: loads the "eventUrl" extra.
 */
public class TicTacTiquetDetailActivity extends AppCompatActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.title_tictactiquet);

		final WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new InsideWebViewClient(this));
		webView.loadUrl(getIntent().getStringExtra("eventUrl"));
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
