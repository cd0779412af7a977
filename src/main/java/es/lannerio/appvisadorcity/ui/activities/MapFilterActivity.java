/*
 * Receives the checked category ids in the intent and shows every DataManager category through
 * CategoriesAdapter, passing in that same list object. Taps toggle ids in it. Both the up button
 * and back go through onBackPressed, which always answers RESULT_OK with the list as it stands.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Category;
import es.lannerio.appvisadorcity.ui.adapters.CategoriesAdapter;
import es.lannerio.appvisadorcity.ui.fragments.POIsFragment;

import java.util.ArrayList;

/**
 * Lets the user check the POI categories to show; the checked ids go back to POIsFragment under
 * POIsFragment.FILTER_KEY.
 */
public class MapFilterActivity extends BaseChildActivity {

	/**
	 * This is the list from the intent. Taps edit it in place, and the same object is sent back
	 * when the screen ends.
	 */
	private ArrayList<String> mSelectedIds = null;
	private CategoriesAdapter mAdapter = null;

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final String categoryId = ((Category) mAdapter.getItem(position)).getCategory().getId();
			// Toggles the row: removes the id when checked, adds it otherwise.
			if (!mSelectedIds.remove(categoryId)) {
				// An id is added only when remove found nothing, so it never appears twice. For
				// example, with [a, b] checked, tapping b leaves [a], and tapping c then gives [a,
				// c].
				mSelectedIds.add(categoryId);
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitle(R.string.title_filter);

		mSelectedIds = getIntent().getStringArrayListExtra(POIsFragment.FILTER_KEY);
		mAdapter = new CategoriesAdapter(this, DataManager.getInstance().getCategories(), mSelectedIds);
		final ListView listView = findViewById(R.id.listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up button is routed to onBackPressed instead of BaseChildActivity's plain
			// finish, so the checked ids are returned either way.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Leaving (up button or back) hands the checked ids back.
	 */
	@Override
	public void onBackPressed() {
		final Intent data = new Intent();
		data.putStringArrayListExtra(POIsFragment.FILTER_KEY, mSelectedIds);
		setResult(RESULT_OK, data);
		finish();
	}
}
