/*
 * Checks the home screen built from a Home model fetched through HomeService. It covers the slide
 * pager with its dots and timed turning, the 12-button grid in 3 columns with version, title and
 * footer link, and the unread badge refreshed by the SHOW_BANNER broadcast. It also checks where
 * each button and slide leads. Helpers fetch the model and open the screen, drop old started
 * Intents and capture the next one, and read the badge text. Tests that need no slides clear the
 * model's destacats before the screen opens.
 */
package es.lannerio.appvisadorcity.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rd.PageIndicatorView;

import es.lannerio.appvisadorcity.AppHost;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Home;
import es.lannerio.appvisadorcity.models.User;
import es.lannerio.appvisadorcity.services.HomeService;
import es.lannerio.appvisadorcity.ui.fragments.ScreenSlidePageFragment;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Fetches the home model, waits until the callback has filled the array, then starts
     * HomeActivity from a throwaway plain Activity with that model. With slides false, destacats
     * is nulled first, so the screen is built as if no slides came.
     */
    private HomeActivity open(boolean slides) {
        // A one-element array lets the lambda hand back its result, since a captured local must be
        // effectively final.
        Home[] home = new Home[1];
        HomeService.getHome(app, h -> home[0] = h);
        AppHost.waitFor("home", () -> home[0] != null);
        if (!slides) {
            home[0].setDestacats(null);
        }
        HomeActivity.start(Robolectric.buildActivity(Activity.class).create().get(), home[0]);
        return AppHost.next(HomeActivity.class);
    }

    /**
     * Drains every Intent already recorded as started, so the one returned can only come from
     * action, then runs action and waits for the next started Intent.
     */
    private Intent started(Runnable action) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        action.run();
        Intent[] intent = new Intent[1];
        // The assignment inside the condition keeps the Intent that ended the wait.
        AppHost.waitFor("a started screen", () -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    /**
     * Reads the fifth grid child (index 4) and finds its badge by the tag 2, boxed to an Integer
     * and matched with equals. A hidden badge reads as "", so waiting for "3" also waits for it to
     * become visible.
     */
    private static String badge(GridViewWithHeaderAndFooter grid) {
        TextView badge = grid.getChildAt(4).findViewWithTag(2);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** J2: grid of 12 buttons in 3 columns, footer opening contact, slides turning every 5 s with dots, unread badge on SHOW_BANNER. */
    @Test
    public void homeShowsGridSlidesFooterAndBadge() {
        HomeActivity home = open(true);
        ViewPager pager = home.findViewById(R.id.pager);
        PageIndicatorView dots = home.findViewById(R.id.pageIndicatorView);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imgHeader).getVisibility());
        int[] pages = new int[3];
        for (int i = 0; i < 3; i++) {
            // pages[0] is read at once, and the clock then moves 5000 ms before each later read.
            // So [0, 1, 0] means one turn every 5 s, wrapping from the last of the two slides back
            // to the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 5000));
            pages[i] = pager.getCurrentItem();
        }
        assertEquals("[0, 1, 0]", Arrays.toString(pages));
        // The dots follow the pager back to the first page.
        assertEquals(0, dots.getSelection());

        GridViewWithHeaderAndFooter grid = home.findViewById(R.id.gridView);
        assertEquals(12, grid.getOriginalAdapter().getCount());
        assertEquals(3, grid.getNumColumns());
        TextView version = home.findViewById(R.id.txtVersion);
        assertEquals("1.0.5(6)", version.getText().toString());
        assertEquals("Example Town Council", ((TextView) home.findViewById(R.id.txtTitle)).getText().toString());
        // The footer is the version text's parent view; clicking it must start the web screen with
        // the contact extras.
        Intent contact = started(() -> ((View) version.getParent()).performClick());
        assertEquals(WebActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("http://town.example/contacte", contact.getStringExtra("url"));
        assertEquals("Contacte", contact.getStringExtra("title"));

        // The badge starts at 3 unread. Marking id "3" as read and broadcasting SHOW_BANNER must
        // bring it down to 2.
        AppHost.waitFor("3 unread on app:avisos", () -> badge(grid).equals("3"));
        DataManager.getInstance().addReadNotification(app, "3");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PCTUtils.BROADCAST_SHOW_BANNER));
        AppHost.waitFor("2 unread on app:avisos", () -> badge(grid).equals("2"));
    }

    /** J2 rule: a destroyed home screen no longer takes the SHOW_BANNER broadcast. */
    @Test
    public void destroyedHomeLetsGoOfTheBanner() {
        // Rebuilds HomeActivity from the intent of a screen opened by open(false), so it carries
        // the same model, and drives it through setup.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, open(false).getIntent()).setup();
        GridViewWithHeaderAndFooter grid = home.get().findViewById(R.id.gridView);
        home.pause().stop().destroy();
        // After destroy, the adapter is cleared by hand. The assertion expects it to stay null, so
        // a destroyed screen that still handled the broadcast and refilled the grid would fail it.
        grid.setAdapter(null);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PCTUtils.BROADCAST_SHOW_BANNER));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(grid.getOriginalAdapter());
    }

    /** J2: without slides the static header shows instead of the pager's dots. */
    @Test
    public void noSlidesShowsStaticHeader() {
        HomeActivity home = open(false);
        // 5000 ms pass, so a slide timer, had one started, would already have fired before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgHeader).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.pageIndicatorView).getVisibility());
        assertNull(((ViewPager) home.findViewById(R.id.pager)).getAdapter());
    }

    /** J3: each grid button opens its screen (sign-in or complaint form by login), and a slide with a URL opens it in the web screen. */
    @Test
    public void buttonsAndSlideRouteToTheirScreens() {
        HomeActivity home = open(true);
        GridViewWithHeaderAndFooter grid = home.findViewById(R.id.gridView);
        List<String> screens = new ArrayList<>();
        // Thirteen clicks: positions 0 to 11 while signed out, then position 3 again once a user
        // is set (i == 12). The fourth button is therefore seen both signed out and signed in.
        for (int i = 0; i < 13; i++) {
            if (i == 12) {
                DataManager.getInstance().setCurrentUser(new Gson().fromJson("{'user_id':'1','email':'veina@example.com'}", User.class));
            }
            int position = i == 12 ? 3 : i;
            // Clicks the grid position directly with no child view and an id of 0.
            Intent intent = started(() -> grid.performItemClick(null, position, 0));
            // An implicit Intent has no component, so its action names it. Otherwise the greedy
            // regex strips everything up to the last dot, e.g. ".ui.activities.WebActivity"
            // becomes "WebActivity".
            String name = intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
            // ContainerActivity only hosts a fragment, so it is really started. The fragment in
            // R.id.container, plus its RssType argument when present, names the screen instead.
            if (name.equals("ContainerActivity")) {
                ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
                Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.container);
                Object type = fragment.getArguments() == null ? null : fragment.getArguments().get("digital.ajuntament.castelloli:RssType");
                name = fragment.getClass().getSimpleName() + (type == null ? "" : "/" + type);
            }
            // Each entry is the name followed by title and url when a url extra exists, else the
            // Intent's data string, which prints as "null" when absent.
            screens.add(name + " " + (intent.hasExtra("url") ? intent.getStringExtra("title") + " " + intent.getStringExtra("url") : intent.getDataString()));
        }
        assertEquals(Arrays.asList(
                "RssItemListFragment/NEWS null", "RssItemListFragment/CALENDAR null", "WebActivity Serveis http://town.example/serveis",
                "LoginFragment null", "NotificationFragment null", "WebActivity Contacte http://town.example/contacte",
                "POIsFragment null", "TicTacTiquetListFragment null", "RoutesActivity null",
                "WebActivity SOS Mascotes http://town.example/sos-mascotes",
                "WebActivity null https://www.city-portal.example/tramits/",
                "android.intent.action.VIEW https://www.city-portal.example/seu/", "ComplaintFragment null"), screens);

        // The slide is picked by its visible arrow image rather than by page position, and its
        // root view is clicked.
        Intent slide = started(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ScreenSlidePageFragment && fragment.getView().findViewById(R.id.imgArrow).getVisibility() == View.VISIBLE) {
                    fragment.getView().performClick();
                }
            }
        });
        assertEquals(WebActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals("https://www.city-portal.example/festa-major/", slide.getStringExtra("url"));
    }
}
