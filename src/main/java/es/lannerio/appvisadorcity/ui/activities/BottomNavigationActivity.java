/*
 * Builds the bottom navigation at start, wires mItemSelectedListener to it and, on a fresh start,
 * puts the news list in the container. Each later tap builds a new fragment for the chosen item
 * and hands it to PCTUtils.loadFragment. As a FragmentHostActivity, it passes activity results and
 * permission answers on to whichever fragment sits in R.id.container.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.RssItem;
import es.lannerio.appvisadorcity.ui.fragments.AdvancedCalendarFragment;
import es.lannerio.appvisadorcity.ui.fragments.ComplaintFragment;
import es.lannerio.appvisadorcity.ui.fragments.NotificationFragment;
import es.lannerio.appvisadorcity.ui.fragments.POIsFragment;
import es.lannerio.appvisadorcity.ui.fragments.RssItemListFragment;
import es.lannerio.appvisadorcity.utils.PCTUtils;

/**
 * Fallback main screen: a bottom navigation that shows one screen at a time in R.id.container.
 */
public class BottomNavigationActivity extends FragmentHostActivity {

	/**
	 * Maps the tapped item id to a fresh fragment. The final else also catches the news item, so
	 * any id not named here shows the news list.
	 */
	private final NavigationBarView.OnItemSelectedListener mItemSelectedListener = new NavigationBarView.OnItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
			final int itemId = item.getItemId();
			final Fragment fragment;
			if (itemId == R.id.navigation_calendar) {
				fragment = AdvancedCalendarFragment.newInstance();
			} else if (itemId == R.id.navigation_complaint) {
				// ComplaintFragment itself sends a logged-out user to LoginFragment.
				fragment = ComplaintFragment.newInstance();
			} else if (itemId == R.id.navigation_notifications) {
				fragment = NotificationFragment.newInstance();
			} else if (itemId == R.id.navigation_map) {
				fragment = POIsFragment.newInstance();
			} else {
				fragment = RssItemListFragment.newInstance(RssItem.RssType.NEWS);
			}
			// Returning true tells the navigation view to show the tapped item as the selected
			// one.
			PCTUtils.loadFragment(BottomNavigationActivity.this, fragment);
			return true;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_navigation);

		final BottomNavigationView navigation = findViewById(R.id.navigation);
		navigation.inflateMenu(R.menu.menu_bottom_navigation);
		navigation.setOnItemSelectedListener(mItemSelectedListener);

		// The first item (news) is the one selected at start.
		if (savedInstanceState == null) {
			// This runs only on a fresh start, because after a re-creation the fragment manager
			// has already restored the fragment that was shown.
			PCTUtils.loadFragment(this, RssItemListFragment.newInstance(RssItem.RssType.NEWS));
		}
	}

	public static void start(final Context context) {
		context.startActivity(new Intent(context, BottomNavigationActivity.class));
	}
}
