/*
 * The static start helpers put a Screen value into the intent. On a fresh start, onCreate reads it
 * back and newFragment turns it into the fragment loaded into R.id.container. The web helpers do
 * not use this class's screen at all; they open WebActivity with "url" and "title" extras. Being a
 * FragmentHostActivity, it forwards activity results and permission answers to the hosted
 * fragment.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.RssItem;
import es.lannerio.appvisadorcity.ui.fragments.ComplaintFragment;
import es.lannerio.appvisadorcity.ui.fragments.LoginFragment;
import es.lannerio.appvisadorcity.ui.fragments.NotificationFragment;
import es.lannerio.appvisadorcity.ui.fragments.POIsFragment;
import es.lannerio.appvisadorcity.ui.fragments.RssItemListFragment;
import es.lannerio.appvisadorcity.ui.fragments.TicTacTiquetListFragment;
import es.lannerio.appvisadorcity.utils.PCTUtils;

/**
 * Holds one of the app's fragments in R.id.container; the ARG_SCREEN extra tells which.
 */
public class ContainerActivity extends FragmentHostActivity {

	/**
	 * This is the extra key for the Screen value, which goes into the intent as a Serializable and
	 * is cast back in onCreate.
	 */
	private static final String ARG_SCREEN = "digital.ajuntament.castelloli:Screen";
	private static final String URL_SERVICES = "http://town.example/serveis";
	private static final String URL_CONTACT = "http://town.example/contacte";

	/**
	 * There is one constant per fragment that newFragment can build. NEWS has no case of its own
	 * and is served by the default branch.
	 */
	private enum Screen { NEWS, CALENDAR, COMPLAINT, SIGN_IN, NOTIFICATIONS, POIS, TTT }

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// After a re-creation the fragment manager restores the fragment by itself.
		if (savedInstanceState == null) {
			PCTUtils.loadFragment(this, newFragment((Screen) getIntent().getSerializableExtra(ARG_SCREEN)));
		}
	}

	/**
	 * The up button closes this screen, so the activity that started it shows again.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * For example, CALENDAR yields the RSS list of type CALENDAR, while NEWS falls to the default
	 * branch and yields the list of type NEWS.
	 */
	private static Fragment newFragment(final Screen screen) {
		switch (screen) {
			case CALENDAR:
				return RssItemListFragment.newInstance(RssItem.RssType.CALENDAR);
			case COMPLAINT:
				return ComplaintFragment.newInstance();
			case SIGN_IN:
				return LoginFragment.newInstance();
			case NOTIFICATIONS:
				return NotificationFragment.newInstance();
			case POIS:
				return POIsFragment.newInstance();
			case TTT:
				return TicTacTiquetListFragment.newInstance();
			default:
				return RssItemListFragment.newInstance(RssItem.RssType.NEWS);
		}
	}

	/**
	 * This is private, so callers go through the named helpers below, and each of those fixes its
	 * Screen value.
	 */
	private static void start(final Context context, final Screen screen) {
		final Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra(ARG_SCREEN, screen);
		context.startActivity(intent);
	}

	/**
	 * Only CALENDAR maps to the agenda screen; every other RssType opens the news list.
	 */
	public static void start(final Context context, final RssItem.RssType type) {
		start(context, type == RssItem.RssType.CALENDAR ? Screen.CALENDAR : Screen.NEWS);
	}

	public static void startComplaint(final Context context) {
		start(context, Screen.COMPLAINT);
	}

	public static void startSignIn(final Context context) {
		start(context, Screen.SIGN_IN);
	}

	public static void startNotifications(final Context context) {
		start(context, Screen.NOTIFICATIONS);
	}

	public static void startPois(final Context context) {
		start(context, Screen.POIS);
	}

	public static void startTTT(final Context context) {
		start(context, Screen.TTT);
	}

	/**
	 * Opens the url in WebActivity; a null title keeps the default one.
	 */
	public static void startWeb(final Context context, final String title, final String url) {
		final Intent intent = new Intent(context, WebActivity.class);
		// The keys "url" and "title" must match the ones WebActivity reads with getStringExtra, or
		// it loads nothing or shows no title.
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/**
	 * Both fixed-page helpers pass a localized title, so the web screen never falls back to its
	 * default title for them.
	 */
	public static void startCustomWeb(final Context context) {
		startWeb(context, context.getString(R.string.title_services), URL_SERVICES);
	}

	public static void startContact(final Context context) {
		startWeb(context, context.getString(R.string.title_contact), URL_CONTACT);
	}
}
