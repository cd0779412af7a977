/*
 * Checks the events screen that startTTT opens and the grouping behind it. The list shows the
 * server's events under month header rows; a tapped event opens its page, and the info menu opens
 * the info screen. Expected headers are computed from today's date, since the test assumes the
 * server's events sit 2, 9, 38 and 72 days from now. getEventsByMonth is tested apart on JSON
 * parsed with Gson.
 */
package es.lannerio.appvisadorcity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;

import es.lannerio.appvisadorcity.models.Event;
import es.lannerio.appvisadorcity.models.Events;
import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.TicTacTiquetDetailActivity;
import es.lannerio.appvisadorcity.ui.activities.TicTacTiquetInfoActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private Activity ctx;

    @Before
    public void setUp() {
        AppHost.setUp();
        ctx = Robolectric.buildActivity(Activity.class).create().get();
    }

    /** J14: events under month headers; a tap opens the event page, the info menu the info screen. */
    @Test
    public void events() {
        ContainerActivity.startTTT(ctx);
        Activity screen = AppHost.next(ContainerActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        AppHost.waitFor("events", () -> list.getAdapter() != null);
        Set<String> months = new HashSet<>();
        // Each distinct month among the four offsets adds one header row, so rows = 4 + headers;
        // offsets falling in two months give 6 rows.
        for (int offset : new int[] {2, 9, 38, 72}) {
            months.add(month(offset));
        }
        int rows = list.getAdapter().getCount();
        assertEquals(4 + months.size(), rows);
        assertEquals(month(2), NewsTest.text(NewsTest.row(list, 0), R.id.txtTitle));
        assertEquals("Teatre", NewsTest.text(NewsTest.row(list, 1), R.id.txtEventTitle));
        // The last header sits at rows - 2 because the last month holds a single event, the one at
        // offset 72.
        assertEquals(month(72), NewsTest.text(NewsTest.row(list, rows - 2), R.id.txtTitle));
        // Position 1 is the first event, right under the first header.
        shadowOf(list).performItemClick(1);
        WebView page = AppHost.next(TicTacTiquetDetailActivity.class).findViewById(R.id.webView);
        assertEquals("https://www.entrapolis.com/entrades/teatre", shadowOf(page).getLastLoadedUrl());
        shadowOf(screen).clickMenuItem(R.id.action_info);
        AppHost.next(TicTacTiquetInfoActivity.class);
    }

    /** Rule: getEventsByMonth groups one month's events, orders the months by date and counts each event once. */
    @Test
    public void eventsByMonth() {
        // Three events in two months, given out of date order, to check ordering by month, order
        // inside a month, and that getSize counts 3.
        Events events = new Gson().fromJson("{'events':[" + event("a", 11, 5) + "," + event("b", 2, 9)
                + "," + event("c", 11, 20) + "]}", Events.class);
        TreeMap<String, List<Event>> byMonth = events.getEventsByMonth();
        // GregorianCalendar months are zero-based, and the expected keys carry the same numbers
        // passed to event().
        assertEquals(Arrays.asList("2024-02", "2024-11"), Arrays.asList(byMonth.keySet().toArray()));
        assertEquals("b", byMonth.get("2024-02").get(0).getTitle());
        assertEquals(2, byMonth.get("2024-11").size());
        assertEquals("c", byMonth.get("2024-11").get(1).getTitle());
        assertEquals(3, events.getSize());
    }

    private String month(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Header text is the name from R.array.months indexed by the zero-based Calendar.MONTH,
        // then the year.
        return ctx.getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
    }

    private static String event(String title, int month, int day) {
        // The date is the time in seconds since the epoch, as a string, at 20:00 local time on
        // that day.
        return "{'title':'" + title + "','date':'" + new GregorianCalendar(2024, month, day, 20, 0).getTimeInMillis() / 1000 + "'}";
    }
}
