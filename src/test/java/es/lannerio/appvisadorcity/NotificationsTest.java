/*
 * Drives the notification screens under Robolectric against the server that AppHost sets up,
 * checking row text, row colours and how a row becomes read. It covers a logged-out user, where
 * local read ids decide, and a logged-in user, where the server's readed field decides. Each test
 * starts from AppHost.setUp and then seeds read ids through the DataManager singleton before a
 * screen opens. That seeding must come first, because the rows are coloured from it when the list
 * loads. Rows are built on demand through the list's adapter, and each colour is read from a row's
 * ColorDrawable background.
 */
package es.lannerio.appvisadorcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Notification;
import es.lannerio.appvisadorcity.models.Notifications;
import es.lannerio.appvisadorcity.models.User;
import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.NotificationActivity;
import es.lannerio.appvisadorcity.ui.activities.NotificationDetailActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Plain activity used only as a Context for resources and DataManager calls; JUnit creates a
     * new test instance for each test, so each test gets a fresh one.
     */
    private final Activity ctx = Robolectric.buildActivity(Activity.class).create().get();
    /**
     * Colour of an unread row, resolved in setUp after AppHost.setUp; a read row is expected to be
     * Color.WHITE.
     */
    private int unread;

    @Before
    public void setUp() {
        AppHost.setUp();
        unread = ContextCompat.getColor(ctx, R.color.swiss_coffee);
    }

    /**
     * Asks the adapter for a new view with no recycled view, so the row reflects the adapter's
     * current data rather than what was last drawn.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Casts the row background to ColorDrawable, so a row with any other kind of background throws
     * ClassCastException here.
     */
    private static int colour(ListView list, int i) {
        return ((ColorDrawable) row(list, i).getBackground()).getColor();
    }

    /** J11 logged out: rows with title, date, colour by local reads; pull to refresh; a tap shows and reads it. */
    @Test
    public void listsAndOpensNotifications() throws Exception {
        // Marks id 2 read locally before the screen loads, which gives the expected pattern of
        // unread, white, unread across the three rows.
        DataManager.getInstance().addReadNotification(ctx, "2");
        ContainerActivity.startNotifications(ctx);
        ContainerActivity a = AppHost.next(ContainerActivity.class);
        ListView list = a.findViewById(R.id.listview);
        // Waits until all three rows have arrived from the server; asserting any earlier would
        // race the load.
        AppHost.waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View first = row(list, 0);
        assertEquals("Tall d'aigua al carrer Major", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());
        // The expected text is yesterday's date in dd/MM/yyyy followed by 09:00 h, so the server
        // must date this notification relative to today for the check to pass on any day.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 09:00 h",
                ((TextView) first.findViewById(R.id.txtCreated)).getText().toString());
        assertEquals(List.of(unread, Color.WHITE, unread), List.of(colour(list, 0), colour(list, 1), colour(list, 2)));

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeLayout);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and fired as a pull would fire it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Keeps the current adapter so the wait below can tell that the refresh installed a new
        // one.
        Adapter shown = list.getAdapter();
        // Refreshing is switched on first, so the wait can see the listener's work switch it off
        // again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.waitFor("refresh", () -> !swipe.isRefreshing() && list.getAdapter() != shown);

        // Clicks position 0 with row id 3; the check below then expects notification "3" to be
        // marked read locally.
        list.performItemClick(first, 0, 3);
        NotificationDetailActivity d = AppHost.next(NotificationDetailActivity.class);
        assertEquals("Dimarts no hi haurà aigua de 9 a 13 h.", ((TextView) d.findViewById(R.id.txtContent)).getText().toString().trim());
        assertTrue(DataManager.getInstance().isRead("3"));
    }

    /** J11 logged in: NotificationActivity colours rows by the server's readed; opening one marks it read on the server. */
    @Test
    public void readsOnServerWhenLoggedIn() {
        // Signs up a user through LoginTest, so from here on rows are coloured by the server's
        // readed field and not by local reads.
        LoginTest.signUp();
        // This local read of id 1 must have no effect while logged in: all three rows are still
        // expected in the unread colour.
        DataManager.getInstance().addReadNotification(ctx, "1");
        ListView list = Robolectric.buildActivity(NotificationActivity.class).setup().get().findViewById(R.id.listview);
        AppHost.waitFor("rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(List.of(unread, unread, unread), List.of(colour(list, 0), colour(list, 1), colour(list, 2)));
        list.performItemClick(row(list, 2), 2, 1);
        AppHost.next(NotificationDetailActivity.class);
        // The mark-read call reaches the server asynchronously, so the test polls until row 2,
        // rebuilt through the adapter, turns white.
        AppHost.waitFor("read on server", () -> colour(list, 2) == Color.WHITE);
    }

    /** Rule: unread by readed when logged in, by local reads otherwise; Notifications lists the null-readed. */
    @Test
    public void countsUnread() {
        // The JSON below uses single quotes, which Gson accepts because fromJson reads leniently.
        Gson gson = new Gson();
        // Only id 1 has readed set; ids 2 and 3 have no readed value.
        Notifications n = gson.fromJson("{'notifications':[{'id':'1','readed':'1'},{'id':'2'},{'id':'3'}]}", Notifications.class);
        DataManager data = DataManager.getInstance();
        data.setNotifications(n);
        data.addReadNotification(ctx, "2");
        data.addReadNotification(ctx, "3");
        // Logged out, the local reads of 2 and 3 leave only id 1 unread, so the count is 1.
        assertEquals(1, data.getUnreadNotifications());
        data.setCurrentUser(gson.fromJson("{'user_id':'9'}", User.class));
        // Once a current user is set, the count follows readed instead: ids 2 and 3 lack it,
        // giving 2.
        assertEquals(2, data.getUnreadNotifications());
        // The Notifications model's own list holds the entries whose readed is null, in input
        // order.
        assertEquals(List.of("2", "3"), n.getUnreadNotifications().stream().map(Notification::getId).toList());
    }
}
