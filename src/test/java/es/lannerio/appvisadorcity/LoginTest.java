/*
 * Exercises sign-in through the sign-in screen that ContainerActivity.startSignIn opens, backed by
 * the local server set up by AppHost. One test follows a full sign-in, checking that the stored
 * user survives a simulated restart and that a locally read notification reaches the server.
 * Others cover the order of the local field checks, the server's refusal, an answer that arrives
 * after the form is gone, and the recovery link. signUp is shared with other tests to get a fresh
 * account.
 */
package es.lannerio.appvisadorcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.ErrorResponse;
import es.lannerio.appvisadorcity.services.NotificationService;
import es.lannerio.appvisadorcity.services.UserService;
import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.WebActivity;
import es.lannerio.appvisadorcity.ui.fragments.ComplaintFragment;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A bare activity serves as the launching context and as the context passed to DataManager and
     * the services.
     */
    private final Activity ctx = Robolectric.buildActivity(Activity.class).create().get();

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** Registers a new user Pere / secret2 through UserService (logged in); answers its email. */
    static String signUp() {
        String email = "u" + System.nanoTime() + "@example.com";
        HashMap<String, String> p = new HashMap<>();
        p.put("email", email);
        p.put("password", "secret2");
        p.put("name", "Pere");
        UserService.register(RuntimeEnvironment.getApplication(), null, p, e -> { });
        AppHost.waitFor("sign up", () -> DataManager.getInstance().isUserLogged());
        return email;
    }

    /**
     * Fills the fields of whatever fragment is in the container and taps the button. Only local
     * check toasts exist at once; server answers need a later waitFor.
     */
    private static String login(FragmentActivity a, String email, String password) {
        View v = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((TextView) v.findViewById(R.id.editEmail)).setText(email);
        ((TextView) v.findViewById(R.id.editPasword)).setText(password);
        v.findViewById(R.id.btnLogin).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private ContainerActivity open() {
        ContainerActivity.startSignIn(ctx);
        return AppHost.next(ContainerActivity.class);
    }

    /** J7: sign in stores the user, syncs local reads, refreshes notifications, opens the complaint form. */
    @Test
    public void signsIn() {
        // The user is dropped locally and the notifications cleared. Notification "2" is then
        // marked read on the device only, so the sign-in is what must send that read state to the
        // server.
        String email = signUp();
        DataManager.getInstance().deleteUser(ctx);
        DataManager.getInstance().setNotifications(null);
        DataManager.getInstance().addReadNotification(ctx, "2");
        ContainerActivity a = open();
        login(a, email, "secret2");
        // Both conditions are needed: the form appears and the notification list has been
        // refreshed.
        AppHost.waitFor("complaint form", () -> a.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof ComplaintFragment && !DataManager.getInstance().getNotifications().isEmpty());
        // A second fetch shows notification "2" marked read ("1"), proving the server kept the
        // read state.
        NotificationService.retrieveNotifications(ctx);
        AppHost.waitFor("read synced", () -> DataManager.getInstance().getNotifications().stream()
                .anyMatch(n -> "2".equals(n.getId()) && "1".equals(n.getReaded())));
        // setUp drops the singletons like a new process; retrieveUser then reloads the user from
        // storage, with the same email.
        AppHost.setUp();
        DataManager.getInstance().retrieveUser(ctx);
        assertTrue(DataManager.getInstance().isUserLogged());
        assertEquals(email, DataManager.getInstance().getCurrentUser().getEmail());
    }

    /** J7 rules: empty email, malformed email, empty password (in that order), then a wrong password, each told; the server's own error. */
    @Test
    public void rejectsBadSignIn() {
        ContainerActivity a = open();
        assertEquals(a.getString(R.string.email_empty), login(a, "", ""));
        assertEquals(a.getString(R.string.email_wrong), login(a, "veina", ""));
        // A password of a single space counts as empty.
        assertEquals(a.getString(R.string.password_empty), login(a, "veina@example.com", " "));
        login(a, "veina@example.com", "wrong");
        AppHost.waitFor("error", () -> a.getString(R.string.nonexistant_user).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DataManager.getInstance().isUserLogged());
        ErrorResponse[] answer = new ErrorResponse[1];
        // Called directly so the server's own message can be read verbatim from the callback.
        UserService.login(ctx, null, "veina@example.com", "wrong", e -> answer[0] = e);
        AppHost.waitFor("server's error", () -> answer[0] != null);
        assertEquals("L'usuari o la contrasenya no són correctes", answer[0].getErrorMsg());
    }

    /** J7 rule: a sign-in answered after the user left the screen opens nothing. */
    @Test
    public void answerAfterLeaving() {
        ContainerActivity a = open();
        login(a, "veina@example.com", "secret1");
        // The sign-in fragment is removed while the request is in flight; after the answer and
        // another 100 ms, the container must still be empty.
        a.getSupportFragmentManager().beginTransaction().remove(a.getSupportFragmentManager().findFragmentById(R.id.container)).commitNow();
        AppHost.waitFor("signed in", () -> DataManager.getInstance().isUserLogged());
        AppHost.run(100);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** J7: "forgot" opens the recovery page in WebActivity. */
    @Test
    public void forgotOpensRecoveryPage() {
        ContainerActivity a = open();
        a.findViewById(R.id.btnForget).performClick();
        // The recovery page URL is passed to WebActivity as the "url" extra.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://town.example/recordar", web.getStringExtra("url"));
    }
}
