/*
 * Walks the POI map screen from app launch. InitialActivity loads POIs and categories into
 * DataManager, then the map screen draws one marker per POI, and MapFilterActivity narrows the
 * markers when its result is fed back. The static map() and titles() helpers are shared with the
 * complaint tests. A long press adds a marker and fills the current complaint's address through
 * the Offline lookup shadow.
 */
package es.lannerio.appvisadorcity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.InitialActivity;
import es.lannerio.appvisadorcity.ui.activities.MapFilterActivity;
import es.lannerio.appvisadorcity.ui.activities.RouteDetailActivity;
import es.lannerio.appvisadorcity.utils.GetAddressTaskTest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetAddressTaskTest.Offline.class)
public class MapTest {

    /**
     * getMapAsync answers through the main looper, so the helper pumps it with waitFor until the
     * callback has stored the map.
     */
    static GoogleMap map(FragmentManager fm) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fm.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppHost.waitFor("map", () -> map[0] != null);
        return map[0];
    }

    /**
     * Marker titles in the order the markers were added.
     */
    static List<String> titles(GoogleMap map) {
        return map.getMarkers().stream().map(m -> m.getTitle()).collect(Collectors.toList());
    }

    @Before
    public void setUp() {
        AppHost.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
    }

    /** J12: after the launch the map opens on the city with the POIs of the filter; the filter screen narrows them; an info window opens the POI; a long press marks a point and gives its address. */
    @Test
    public void poiMap() {
        // Launching the app loads the data; the wait requires exactly 4 POIs and loaded categories
        // before the map screen opens.
        Activity launch = Robolectric.buildActivity(InitialActivity.class).setup().get();
        AppHost.waitFor("POIs", () -> DataManager.getInstance().getPois().getData().size() == 4
                && DataManager.getInstance().getCategories().getCategories() != null);
        ContainerActivity.startPois(launch);
        ContainerActivity a = AppHost.next(ContainerActivity.class);
        GoogleMap map = map(a.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager());
        // The camera starts on the city coordinates from BuildConfig.
        assertEquals(new LatLng(BuildConfig.city_latitude, BuildConfig.city_longitude), map.getCameraTarget());
        assertEquals(asList("Església", "Castell", "Ajuntament", "Font del Pou"), titles(map));
        shadowOf(a).clickMenuItem(R.id.action_filter);
        MapFilterActivity filter = AppHost.next(MapFilterActivity.class);
        ListView list = filter.findViewById(R.id.listView);
        // Three categories, each shown checked at first, so every POI starts on the map.
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.imgCheck).getVisibility());
        }
        // Tapping position 1 (id 2) unchecks the second category; after the result returns, that
        // category's marker is gone and three remain.
        list.performItemClick(null, 1, 2);
        filter.onBackPressed();
        shadowOf(a).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(asList("Església", "Castell", "Font del Pou"), titles(map));
        // After filtering, index 1 is the second remaining marker, whose info window opens that
        // POI's detail.
        map.clickInfoWindow(map.getMarkers().get(1));
        assertEquals("Castell", AppHost.next(RouteDetailActivity.class).getTitle());
        map.longClick(new LatLng(41.5591, 1.7010));
        // The long press adds one marker to the three, making 4.
        assertEquals(4, map.getMarkers().size());
        AppHost.waitFor("address", () -> "Carrer Major, 12".equals(DataManager.getInstance().getCurrentComplaint().getAddress()));
    }
}
