/*
 * On creation, asks MapService for the routes. The callback parses the JSON with Gson into Routes
 * and sets a RoutesAdapter on the list. A tap reads that row's Datum from the adapter and
 * serializes it back to JSON for RouteDetailActivity, which reads it by key with org.json.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import es.lannerio.appvisadorcity.POIsCallback;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.Routes;
import es.lannerio.appvisadorcity.services.MapService;
import es.lannerio.appvisadorcity.ui.adapters.RoutesAdapter;

import org.json.JSONObject;

/**
 * Lists the routes from MapService.getRoutes; a tap opens the route in RouteDetailActivity.
 */
public class RoutesActivity extends BaseChildActivity {

	private ListView mListView = null;

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Datum datum = (Datum) parent.getAdapter().getItem(position);
			// The route travels as JSON, the same way POIsFragment hands over a POI.
			RouteDetailActivity.start(RoutesActivity.this, new Gson().toJson(datum));
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitle(R.string.title_routes);

		mListView = findViewById(R.id.listView);
		mListView.setOnItemClickListener(itemClickListener);

		MapService.getRoutes(this, new POIsCallback() {
			@Override
			public void completedCallback(final JSONObject response) {
				// A null response means the request failed. The list then never gets an adapter
				// and stays empty.
				if (response == null) {
					Toast.makeText(RoutesActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
					return;
				}
				// The response goes through toString because Gson reads JSON text, not an org.json
				// object.
				final Routes routes = new Gson().fromJson(response.toString(), Routes.class);
				mListView.setAdapter(new RoutesAdapter(RoutesActivity.this, routes));
			}
		});
	}

	public static void start(final Context context) {
		context.startActivity(new Intent(context, RoutesActivity.class));
	}
}
