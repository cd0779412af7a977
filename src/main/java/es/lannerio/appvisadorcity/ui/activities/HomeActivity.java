/*
 * Shows the home screen: a three-column grid of buttons built from a Home object passed in the
 * launching intent, a contact footer, and a pager of featured items that turns by itself. start()
 * turns the Home into JSON with Gson, and onCreate parses it back to build both adapters. Tapping
 * a button stores its Datum as the selected data in DataManager. It then either routes by an
 * "app:" marker in the URL to a screen, or opens the URL in an outside app or an in-app web view.
 * The pager moves on every 5 seconds through a Handler runnable that runs only between onResume
 * and onPause.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rd.PageIndicatorView;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.Home;
import es.lannerio.appvisadorcity.models.RssItem;
import es.lannerio.appvisadorcity.services.NotificationService;
import es.lannerio.appvisadorcity.ui.adapters.HomeButtonAdapter;
import es.lannerio.appvisadorcity.ui.adapters.ScreenSlidePagerAdapter;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class HomeActivity extends BaseMainActivity {

	/**
	 * Intent extra key that start() writes the Home JSON under and onCreate reads back, so both
	 * sides must use this same constant.
	 */
	private static final String ARG_HOME = "digital.ajuntament.castelloliHome";
	/**
	 * Pixels taken off each button's width; with PART it gives the width passed to
	 * HomeButtonAdapter.
	 */
	private static final int MARGIN = 14;
	private static final int PART = 3;
	private GridViewWithHeaderAndFooter mGridview = null;
	private HomeButtonAdapter mButtonAdapter = null;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private Handler handler;
	private final int delay = 5000;
	/**
	 * Index of the slide last shown; onPageSelected updates it, so after a manual swipe the
	 * auto-advance carries on from the slide the user picked.
	 */
	private int page = 0;
	/**
	 * Moves the pager one slide forward and wraps after the last one; with 3 slides, page goes 0,
	 * 1, 2, 0. It reposts itself every time, so it keeps running until onPause removes it, even
	 * when there is no pager adapter.
	 */
	private final Runnable runnable = new Runnable(){
		public void run() {
			if(mPagerAdapter != null) {

				if(mPagerAdapter.getCount() - 1 == page) {
					page = 0;
				} else {
					page++;
				}
				mPager.setCurrentItem(page, true);
			}
			handler.postDelayed(this, delay);
		}
	};

	/**
	 * Answers the PCTUtils.BROADCAST_SHOW_BANNER local broadcast by setting the grid adapter again
	 * so the buttons redraw; it does nothing when no Home extra was given and so no adapter
	 * exists.
	 */
	private final BroadcastReceiver mShowReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (mButtonAdapter != null) {
				mButtonAdapter.notifyDataSetChanged();
				mGridview.setAdapter(mButtonAdapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// Registered here and unregistered in onDestroy, so the grid can refresh while the
		// activity is in the background too.
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(mShowReceiver, new IntentFilter(PCTUtils.BROADCAST_SHOW_BANNER));

		mPager = findViewById(R.id.pager);

		final PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
		final ImageView headerImage = findViewById(R.id.imgHeader);

		final DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The grid has PART columns.
		final int screenWidth = displaymetrics.widthPixels;
		// Each button gets a third of the screen width minus MARGIN; on a screen 1080 px wide,
		// 1080 / 3 = 360 and 360 - 14 = 346 px.
		final int buttonWidth = (screenWidth / PART) - MARGIN;
		mGridview = findViewById(R.id.gridView);
		final LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View footer = layoutInflater.inflate(R.layout.view_footer, null);
		final RelativeLayout relativeLayout = footer.findViewById(R.id.relativeLayout);
		final TextView txtVersion = footer.findViewById(R.id.txtVersion);
		txtVersion.setText(String.format("%s(%s)",  "1.0.5", 6));
		final TextView txtTitle = footer.findViewById(R.id.txtTitle);
		txtTitle.setText("Example Town Council");

		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContainerActivity.startContact(HomeActivity.this);
			}
		});

		// The contact colour is looked up by name at runtime; getIdentifier returns 0 when no such
		// colour exists, and then the footer keeps its layout colours.
		final int resourceID = getResources().getIdentifier("contactColor", "color", getPackageName());
		if (resourceID > 0) {
			relativeLayout.setBackgroundColor(getResources().getColor(resourceID));
			final ImageView imgContact = footer.findViewById(R.id.imgContact);
			// On a light background, the title text and the contact icon are tinted black so they
			// stay readable.
			if (PCTUtils.isLight(getResources().getColor(resourceID))) {
				txtTitle.setTextColor(getResources().getColor(android.R.color.black));
				DrawableCompat.setTint(DrawableCompat.wrap(imgContact.getDrawable()), ContextCompat.getColor(this, android.R.color.black));
			}
		}

		// The footer goes in here in onCreate; the grid adapter is only set later, in onStart.
		mGridview.addFooterView(footer);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final Datum datum = mButtonAdapter.getItem(position);
				if (datum != null) {
					DataManager.getInstance().setSelectedData(datum);
					final String url = datum.getUrl();
					// The checks are substring tests run in order, so the first marker found wins;
					// an "app:" URL that matches none of them only sets the selected data and
					// opens nothing.
					if (url.contains("app:")) {
						if (url.contains("app:noticies")) {
							ContainerActivity.start(HomeActivity.this, RssItem.RssType.NEWS);
						} else if (url.contains("app:agenda")) {
							ContainerActivity.start(HomeActivity.this, RssItem.RssType.CALENDAR);
						} else if (url.contains("app:serveis")) {
							ContainerActivity.startCustomWeb(HomeActivity.this);
						} else if (url.contains("app:bustia")) {
							// Sending a complaint needs a logged-in user; anyone else is sent to
							// sign in first.
							if (DataManager.getInstance().isUserLogged()) {
								ContainerActivity.startComplaint(HomeActivity.this);
							} else {
								ContainerActivity.startSignIn(HomeActivity.this);
							}
						} else if (url.contains("app:avisos")){
							//Aviso
							ContainerActivity.startNotifications(HomeActivity.this);
						} else if (url.contains("app:contacte")){
							ContainerActivity.startContact(HomeActivity.this);
						} else if(url.contains("app:mapa")){
							ContainerActivity.startPois(HomeActivity.this);
						}else if(url.contains("app:entrapolis")){
							ContainerActivity.startTTT(HomeActivity.this);
						} else if (url.contains("app:rutes")) {
							RoutesActivity.start(HomeActivity.this);
						} else if (url.contains("app:sos-mascotes")) {
							ContainerActivity.startWeb(HomeActivity.this, getString(R.string.pets), "http://town.example/" + getString(R.string.pets_url));
						}
					} else {
						// Outside links go to whatever app handles an ACTION_VIEW of the URI;
						// other links open in the in-app web screen with a null title.
						if (datum.getOutside()) {
							final Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} else {
							ContainerActivity.startWeb(HomeActivity.this, null, datum.getUrl());
						}
					}
				}
			}
		});

		// Without the ARG_HOME extra, both adapters stay null: the grid gets no adapter, and the
		// runnable only reposts itself.
		final Bundle b = getIntent().getExtras();
		// The Handler is created before onResume first posts the runnable, which needs it.
		handler = new Handler();
		if (b != null && b.containsKey(ARG_HOME)) {
			final Home home = new Gson().fromJson(b.getString(ARG_HOME), Home.class);
			mButtonAdapter = new HomeButtonAdapter(buttonWidth, home.getData(), this);

			// With no featured items, the static header image takes the place of the pager
			// indicator.
			if (home.getDestacats() == null) {
				pageIndicatorView.setVisibility(View.GONE);
				headerImage.setVisibility(View.VISIBLE);
			}

			if (home.getDestacats() != null) {

				mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), home.getDestacats());
				mPager.setAdapter(mPagerAdapter);
				mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						page = position;
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});

				pageIndicatorView.setViewPager(mPager);
				headerImage.setVisibility(View.GONE);
				// The indicator shows only when there is more than one slide; INVISIBLE hides it
				// but keeps its space in the layout.
				if(home.getDestacats().size() > 1) {
					pageIndicatorView.setVisibility(View.VISIBLE);
				} else {
					pageIndicatorView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Notifications are fetched again each time the activity comes to the foreground.
		NotificationService.retrieveNotifications(this);
		if (mButtonAdapter != null) {
			// The adapter is cleared and then set again so the grid rebuilds its button views on
			// every start.
			if (mGridview.getAdapter() != null) {
				mGridview.setAdapter(null);
			}
			mGridview.setAdapter(mButtonAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(handler != null){
			// Posting in onResume and removing in onPause means slides turn by themselves only
			// while the activity is in the foreground.
			handler.postDelayed(runnable, delay);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(handler != null){
			handler.removeCallbacks(runnable);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mShowReceiver);
	}


	/**
	 * Launches the home screen with the Home turned into a JSON string extra, which onCreate
	 * parses back into a Home.
	 */
	public static void start(Context context, final Home home) {
		final Gson gson = new Gson();
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra(ARG_HOME, gson.toJson(home));
		context.startActivity(intent);
	}
}
