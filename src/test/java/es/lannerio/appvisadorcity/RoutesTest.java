/*
 * Checks the routes list and the route detail map; the detail screen's GoogleMap is fetched
 * through MapTest.map from that screen's fragments. A route picked from the list makes the detail
 * screen load its waypoints from the server and draw them as markers. detail() instead starts the
 * detail screen straight from a JSON string, which feeds it the failure cases without going
 * through the list.
 */
package es.lannerio.appvisadorcity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import es.lannerio.appvisadorcity.ui.activities.RouteDetailActivity;
import es.lannerio.appvisadorcity.ui.activities.RoutesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Fully set-up activity that starts the screens under test.
     */
    private Activity caller;

    @Before
    public void setUp() {
        AppHost.setUp();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts RouteDetailActivity with the given JSON and returns its map for the marker checks.
     */
    private GoogleMap detail(String json) {
        RouteDetailActivity.start(caller, json);
        return MapTest.map(AppHost.next(RouteDetailActivity.class).getSupportFragmentManager());
    }

    /** J13: the routes are listed; a tap draws the route's waypoints as markers, the camera on the first. */
    @Test
    public void routes() {
        RoutesActivity.start(caller);
        ListView list = AppHost.next(RoutesActivity.class).findViewById(R.id.listView);
        AppHost.waitFor("routes", () -> list.getAdapter() != null);
        // Two routes are listed, and row 1 is built through the adapter so its title can be read.
        assertEquals(2, list.getCount());
        assertEquals("Ruta de les Fonts", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtTitle)).getText().toString());
        // Clicks position 0 with no view; the detail screen is then expected to load four
        // waypoints for the first route.
        list.performItemClick(null, 0, 0);
        GoogleMap map = MapTest.map(AppHost.next(RouteDetailActivity.class).getSupportFragmentManager());
        AppHost.waitFor("waypoints", () -> map.getMarkers().size() == 4);
        assertEquals(asList("Ajuntament", "Església", "Portal", "Castell"), MapTest.titles(map));
        // The camera target equals the position of the first waypoint.
        assertEquals(new LatLng(41.5580, 1.7000), map.getCameraTarget());
    }

    /** J13 failures: a POI without waypoints is told and shown at its own position; a route whose waypoints fail is told. */
    @Test
    public void failures() {
        String error = caller.getString(R.string.route_error);
        // JSON with coordinates but no url shows the route error at once and puts a single marker
        // at those coordinates.
        GoogleMap map = detail("{\"name\":\"Castell\",\"latitude\":\"41.5601\",\"longitude\":\"1.6985\"}");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Castell"), MapTest.titles(map));
        assertEquals(new LatLng(41.5601, 1.6985), map.getMarkers().get(0).getPosition());
        // Clears toasts so the next wait cannot match the earlier error.
        ShadowToast.reset();
        // This JSON gives a waypoints url that fails, so the error arrives asynchronously and no
        // marker is drawn.
        map = detail("{\"name\":\"Ruta\",\"url\":\"https://city-api.example/api/routes/9/waypoints\"}");
        AppHost.waitFor("failure", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, map.getMarkers().size());
    }
}
