/*
 * Watches the shared Volley queue for requests to /updateonesignal while PushNotificationManager
 * sends the device's push id for the current user. A listener on the NetworkManager queue records
 * the body of each finished request, and finally removes it so later tests using the same queue
 * are unaffected. The counts rely on the server linking user 1's id at once and not linking user
 * 999's, which the client then resends UserService.TOKEN_RESENDS times before it stops.
 */
package es.lannerio.appvisadorcity.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import es.lannerio.appvisadorcity.AppHost;
import es.lannerio.appvisadorcity.models.User;
import es.lannerio.appvisadorcity.services.UserService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets a current user with only user_id filled in, parsed by Gson from JSON in single quotes.
     */
    private static void logIn(String id) {
        DataManager.getInstance().setCurrentUser(new Gson().fromJson("{'user_id':'" + id + "'}", User.class));
    }

    /** J16: a logged-out user sends nothing; a known user's push id is sent once (the server links it); an unknown one is resent a few times, then no more. */
    @Test
    public void sendsPushIdUntilServerLinksIt() {
        // Thread-safe list, so the queue's callback can add to it while the test's waits read it.
        List<String> sent = new CopyOnWriteArrayList<>();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            try {
                if (request.getUrl().endsWith("/updateonesignal")) {
                    sent.add(new String(request.getBody()));
                }
            } catch (AuthFailureError e) {
                throw new IllegalStateException(e);
            }
        };
        RequestQueue queue = NetworkManager.getInstance(app).getRequestQueue(app);
        queue.addRequestFinishedListener(listener);
        try {
            // This first call is made while logged out and must send nothing, so only one body is
            // expected after user 1 logs in.
            PushNotificationManager.sendPushNotificationManagerID(app);
            logIn("1");
            PushNotificationManager.sendPushNotificationManagerID(app);
            AppHost.waitFor("push id sent", () -> sent.size() > 0);
            // Runs a further 500 ms so that any extra send shows up before the exact count is
            // asserted.
            AppHost.run(500);
            assertEquals(1, sent.size());
            // The body is form-encoded, so splitting on & yields key=value fields, in whatever
            // order they were sent.
            List<String> fields = List.of(sent.get(0).split("&"));
            assertTrue(fields.contains("id=1"));
            assertTrue(fields.contains("onesignal_player_id=" + OneSignal.getDeviceState().getUserId()));

            logIn("999");
            PushNotificationManager.sendPushNotificationManagerID(app);
            // The expected total is 1 send for user 1, plus 1 first send for user 999, plus
            // TOKEN_RESENDS resends.
            AppHost.waitFor("resends", () -> sent.size() == 2 + UserService.TOKEN_RESENDS);
            AppHost.run(500);
            assertEquals(2 + UserService.TOKEN_RESENDS, sent.size());
        } finally {
            queue.removeRequestFinishedListener(listener);
        }
    }
}
