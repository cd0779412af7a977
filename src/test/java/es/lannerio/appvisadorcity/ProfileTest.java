/*
 * Covers the profile screen reached from the complaint menu. It checks that the screen shows the
 * signed-up user, that logout clears the user both in memory and in storage, and that a password
 * change takes effect for a later login. The tests rely on LoginTest.signUp leaving a logged-in
 * user named "Pere" whose current password is "secret2", as the assertions expect.
 */
package es.lannerio.appvisadorcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.services.UserService;
import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Context for the DataManager and UserService calls.
     */
    private final Activity ctx = Robolectric.buildActivity(Activity.class).create().get();

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /** J10: the complaint menu's profile shows the user; logout removes the stored user and clears notifications. */
    @Test
    public void showsUserAndLogsOut() {
        String email = LoginTest.signUp();
        // Waits for notifications to load after sign-up, so the later emptiness check shows that
        // logout cleared them rather than that they never loaded.
        AppHost.waitFor("notifications", () -> !DataManager.getInstance().getNotifications().isEmpty());
        ContainerActivity.startComplaint(ctx);
        // The Robolectric shadow clicks the options menu item directly, with no need to open the
        // menu first.
        shadowOf(AppHost.next(ContainerActivity.class)).clickMenuItem(R.id.btnProfile);
        ProfileActivity p = AppHost.next(ProfileActivity.class);
        assertEquals("Pere", ((TextView) p.findViewById(R.id.txtName)).getText().toString());
        assertEquals(email, ((TextView) p.findViewById(R.id.txtEmail)).getText().toString());
        p.findViewById(R.id.btnLogout).performClick();
        // Logout ends by finishing the activity, so the test waits on isFinishing before it checks
        // any state.
        AppHost.waitFor("logout", p::isFinishing);
        assertFalse(DataManager.getInstance().isUserLogged());
        assertTrue(DataManager.getInstance().getNotifications().isEmpty());
        // Resetting AppHost and then reloading the user from storage shows that logout removed the
        // stored user, not only the in-memory one.
        AppHost.setUp();
        DataManager.getInstance().retrieveUser(ctx);
        assertFalse(DataManager.getInstance().isUserLogged());
    }

    /** J10: a wrong current password shows the server's error; the right one changes it for later sign-ins. */
    @Test
    public void changesPassword() {
        String email = LoginTest.signUp();
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The server rejects a wrong current password, and its message reaches the user as a
        // toast.
        change(p, "wrong", "nova1");
        AppHost.waitFor("error", () -> "La contrasenya actual no és correcta".equals(ShadowToast.getTextOfLatestToast()));
        change(p, "secret2", "nova1");
        AppHost.waitFor("changed", () -> p.getString(R.string.password_changed).equals(ShadowToast.getTextOfLatestToast()));
        // Drops the local user so the login below starts with no one signed in.
        DataManager.getInstance().deleteUser(ctx);
        // The array holds ctx as a marker meaning no answer yet; the callback overwrites it with
        // its error, and null means the login succeeded.
        Object[] answer = {ctx};
        UserService.login(ctx, null, email, "nova1", e -> answer[0] = e);
        AppHost.waitFor("login", () -> answer[0] != ctx);
        assertNull(answer[0]);
    }

    /**
     * Fills both password fields and taps change; the outcome is reported later as a toast.
     */
    private static void change(ProfileActivity p, String current, String next) {
        ((EditText) p.findViewById(R.id.editCurrentPassword)).setText(current);
        ((EditText) p.findViewById(R.id.editNewPassword)).setText(next);
        p.findViewById(R.id.btnChangePassword).performClick();
    }
}
