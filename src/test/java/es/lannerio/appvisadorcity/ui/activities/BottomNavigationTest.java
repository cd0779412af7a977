/*
 * Signs a user in, opens the bottom-navigation screen and selects each bottom item in turn,
 * recording after each step the simple class names of the fragments whose container id is
 * R.id.container. The first pass selects nothing, so the first entry is what the screen shows by
 * default. The last entry checks that going back to the news item puts the news list back.
 */
package es.lannerio.appvisadorcity.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import es.lannerio.appvisadorcity.AppHost;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationTest {

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** J17: the fallback screen opens on the news and each bottom item shows its screen, alone in R.id.container. */
    @Test
    public void itemsShowTheirScreenOneAtATime() {
        // The current user must be set before the screen starts; the JSON uses single quotes,
        // which Gson's fromJson accepts because it reads leniently.
        DataManager.getInstance().setCurrentUser(new Gson().fromJson("{'user_id':'1','email':'veina@example.com'}", User.class));
        BottomNavigationActivity.start(Robolectric.buildActivity(Activity.class).create().get());
        BottomNavigationActivity screen = AppHost.next(BottomNavigationActivity.class);
        BottomNavigationView navigation = screen.findViewById(R.id.navigation);
        List<String> shown = new ArrayList<>();
        // A 0 means no selection, so the default screen is recorded before any item is chosen.
        for (int item : new int[] {0, R.id.navigation_calendar, R.id.navigation_complaint, R.id.navigation_notifications, R.id.navigation_map, R.id.navigation_news}) {
            if (item != 0) {
                navigation.setSelectedItemId(item);
            }
            AppHost.run(100);
            List<String> inContainer = new ArrayList<>();
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment.getId() == R.id.container) {
                    inContainer.add(fragment.getClass().getSimpleName());
                }
            }
            // Joining with "+" turns two fragments in the container into one entry such as "A+B",
            // so the equality check fails unless exactly one screen sits there.
            shown.add(String.join("+", inContainer));
        }
        assertEquals(Arrays.asList("RssItemListFragment", "AdvancedCalendarFragment", "ComplaintFragment",
                "NotificationFragment", "POIsFragment", "RssItemListFragment"), shown);
    }
}
