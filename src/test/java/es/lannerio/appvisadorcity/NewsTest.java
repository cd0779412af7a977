/*
 * Covers the news and agenda screens fed by RssParser. Lists come from ContainerActivity.start for
 * a feed type, and the month calendar comes from the calendar tab of BottomNavigationActivity. The
 * test assumes the feed items fall at fixed days and times relative to today, so expected dates
 * come from day(). Row and text helpers here are also used by EventsTest. Details are read from
 * the decor view of RssItemDetailActivity.
 */
package es.lannerio.appvisadorcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.roomorama.caldroid.CaldroidFragment;

import es.lannerio.appvisadorcity.models.RssItem.RssType;
import es.lannerio.appvisadorcity.models.RssParser;
import es.lannerio.appvisadorcity.ui.activities.BottomNavigationActivity;
import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.RssItemDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private Activity ctx;

    @Before
    public void setUp() {
        AppHost.setUp();
        ctx = Robolectric.buildActivity(Activity.class).create().get();
    }

    /** J4: progress bar until the news feed is parsed, then rows; a tap opens the detail and its link. */
    @Test
    public void news() {
        ContainerActivity.start(ctx, RssType.NEWS);
        Activity screen = AppHost.next(ContainerActivity.class);
        View bar = screen.findViewById(R.id.progressBar);
        // The bar is visible until the feed is parsed and gone once rows appear.
        assertEquals(View.VISIBLE, bar.getVisibility());
        ListView list = loaded(screen, 3);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(Arrays.asList("Nou horari de la biblioteca", "Obres al carrer Major", "Casals d'estiu"), titles(list));
        assertEquals(day(-1) + " 09.30 h", text(row(list, 0), R.id.txtDate));
        View detail = detail(list, 0);
        assertEquals("Nou horari de la biblioteca", text(detail, R.id.txtTitle));
        assertEquals(day(-1) + " 09.30 h", text(detail, R.id.txtDate));
        assertEquals("Obre els dissabtes.", text(detail, R.id.txtDescription).trim());
        detail.findViewById(R.id.btnLink).performClick();
        // The link button starts an activity from ctx with the item's link as the "url" extra.
        assertEquals("https://www.city-portal.example/biblioteca/", shadowOf(ctx).getNextStartedActivity().getStringExtra("url"));
    }

    /** J5: agenda rows show start dates; a tap opens the detail with start date and place. */
    @Test
    public void agendaList() {
        ContainerActivity.start(ctx, RssType.CALENDAR);
        ListView list = loaded(AppHost.next(ContainerActivity.class), 4);
        // Agenda rows show each item's start date and time.
        assertEquals(day(-2) + " 17.00 h", text(row(list, 0), R.id.txtDate));
        View detail = detail(list, 1);
        assertEquals("Mercat setmanal", text(detail, R.id.txtTitle));
        assertEquals(day(0) + " 10.00 h", text(detail, R.id.txtDate));
        assertEquals("Plaça Major", text(detail, R.id.txtPlace));
    }

    /** J6: event days marked, today's events by default, a picked day's events or the empty row, a tap opens the detail. */
    @Test
    public void agendaCalendar() {
        RssParser.getInstance().retrieveRss(ctx);
        AppHost.waitFor("agenda", () -> RssParser.getInstance().getCalendarItems() != null);
        BottomNavigationActivity.start(ctx);
        Activity screen = AppHost.next(BottomNavigationActivity.class);
        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_calendar);
        // Idling the looper lets the tab switch commit its fragment before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.listView);
        List<String> todays = Arrays.asList("Mercat setmanal", "Concert a la plaça");
        assertEquals(todays, titles(list));
        Map<Integer, TextView> cells = new HashMap<>();
        // Collects the calendar's day cells keyed by the day number they show.
        cells(screen.findViewById(R.id.calendarCaldroid), cells);
        int today = Calendar.getInstance().get(Calendar.DATE);
        // A day expected to have no events: yesterday, or day 2 when today is the 1st, so it stays
        // in the shown month.
        TextView empty = cells.get(today == 1 ? 2 : today - 1);
        // A day with events has a colorPrimary background; the empty day has none.
        assertEquals(ctx.getColor(R.color.colorPrimary), ((ColorDrawable) cells.get(today).getBackground()).getColor());
        assertNull(empty.getBackground());
        empty.performClick();
        // Picking the empty day leaves one row holding the no-events label; picking today brings
        // back today's two items.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(ctx.getString(R.string.lbl_no_events_day), ((TextView) row(list, 0)).getText().toString());
        cells.get(today).performClick();
        assertEquals(todays, titles(list));
        View detail = detail(list, 1);
        assertEquals(day(0) + " 18.30 h", text(detail, R.id.txtDate));
        assertEquals("Plaça de l'Església", text(detail, R.id.txtPlace));
    }

    /** J6 rule: the month calendar goes with the agenda screen when another tab takes its place. */
    @Test
    public void agendaCalendarLeavesWithItsScreen() {
        BottomNavigationActivity.start(ctx);
        BottomNavigationActivity screen = AppHost.next(BottomNavigationActivity.class);
        BottomNavigationView tabs = screen.findViewById(R.id.navigation);
        tabs.setSelectedItemId(R.id.navigation_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setSelectedItemId(R.id.navigation_news);
        shadowOf(Looper.getMainLooper()).idle();
        // After switching to the news tab and idling, no CaldroidFragment remains in the
        // activity's fragment manager.
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CaldroidFragment));
    }

    /**
     * Starts the feed fetch and waits until the adapter holds exactly the expected row count.
     */
    private ListView loaded(Activity screen, int rows) {
        RssParser.getInstance().retrieveRss(screen);
        ListView list = screen.findViewById(R.id.itemListView);
        AppHost.waitFor("feed rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static View detail(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return AppHost.next(RssItemDetailActivity.class).getWindow().getDecorView();
    }

    /**
     * Depth-first walk of the view tree; calendar day cells are the TextViews whose tag is a Date.
     */
    private static void cells(View view, Map<Integer, TextView> cells) {
        if (view.getTag() instanceof Date) {
            cells.put(Integer.valueOf(((TextView) view).getText().toString()), (TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(list, i), R.id.txtTitle));
        }
        return titles;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** dd/MM/yyyy of today plus offset days. */
    public static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }
}
