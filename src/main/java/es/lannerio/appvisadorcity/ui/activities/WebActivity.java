/*
 * Reads the "url" and "title" extras in onCreate, so a subclass can set them on the intent before
 * calling super, as TicTacTiquetDetailActivity does.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.utils.InsideWebViewClient;

/**
 * In-app web screen: loads the "url" extra under the "title" extra (when given).
 */
public class WebActivity extends BaseChildActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		final String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		final WebView webView = findViewById(R.id.webView);
		// JavaScript is turned on, and InsideWebViewClient handles the page's navigation inside
		// this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new InsideWebViewClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
