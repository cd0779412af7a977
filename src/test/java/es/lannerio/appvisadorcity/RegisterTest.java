/*
 * Exercises the registration form reached from the sign-in screen. It checks a successful sign-up
 * that leads to the complaint form, the client-side validation messages in field order, the
 * server's error for an email already taken, the conditions link and the password visibility
 * toggle. open() must run before register(), because it stores the FragmentManager that the waits
 * read. register() fills the fields in FIELDS order and returns the latest toast text. Validation
 * messages are already there when it returns, while server replies arrive later and need a wait.
 */
package es.lannerio.appvisadorcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.WebActivity;
import es.lannerio.appvisadorcity.ui.fragments.ComplaintFragment;
import es.lannerio.appvisadorcity.ui.fragments.RegisterFragment;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Form fields in the order register() fills them; the values passed to register() line up with
     * this order by position.
     */
    private static final int[] FIELDS = {R.id.editRegisterName, R.id.editRegisterSurname1, R.id.editRegisterPhone,
            R.id.editRegisterEmail, R.id.editRegisterPassword};

    /**
     * Set by open() and null until it runs.
     */
    private FragmentManager fm;

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /**
     * Starts the sign-in container from a fresh activity and taps register. It then waits until
     * the container's fragment is a RegisterFragment and returns that fragment's root view.
     */
    private View open() {
        ContainerActivity.startSignIn(Robolectric.buildActivity(Activity.class).create().get());
        ContainerActivity a = AppHost.next(ContainerActivity.class);
        fm = a.getSupportFragmentManager();
        a.findViewById(R.id.btnRegister).performClick();
        AppHost.waitFor("register form", () -> fm.findFragmentById(R.id.container) instanceof RegisterFragment);
        return fm.findFragmentById(R.id.container).getView();
    }

    /**
     * Fields beyond the end of values are set empty; for example, register(v, true, "Pere") leaves
     * surname, phone, email and password blank.
     */
    private static String register(View v, boolean accept, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) v.findViewById(FIELDS[i])).setText(i < values.length ? values[i] : "");
        }
        ((CheckBox) v.findViewById(R.id.checkBox)).setChecked(accept);
        // The form's own register button, found inside the fragment's view.
        v.findViewById(R.id.btnRegister).performClick();
        // Returns the newest toast, which can be left over from an earlier call if this click
        // showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    /** J8: a new user registers, is logged in and gets the complaint form. */
    @Test
    public void registers() {
        // nanoTime keeps the email unique across runs, so the server does not report it as already
        // registered.
        String email = "r" + System.nanoTime() + "@example.com";
        register(open(), true, "Pere", "Vila", "600222333", email, "secret");
        AppHost.waitFor("complaint form", () -> fm.findFragmentById(R.id.container) instanceof ComplaintFragment);
        assertTrue(DataManager.getInstance().isUserLogged());
        assertEquals(email, DataManager.getInstance().getCurrentUser().getEmail());
    }

    /** J8 rules: validation in form order, then the server's error for a taken email. */
    @Test
    public void rejectsBadRegistration() {
        View v = open();
        String[] ok = {"Pere", "Vila", "600", "veina@example.com", "secret"};
        int[] told = {R.string.name_empty, R.string.surname1_empty, R.string.phone_empty, R.string.email_empty, R.string.password_empty};
        // Passing the first k valid values leaves field k and every later field empty. For k = 2,
        // name and surname are filled and the phone message is expected, which shows the checks
        // run in form order.
        for (int k = 0; k < told.length; k++) {
            assertEquals(v.getContext().getString(told[k]), register(v, true, Arrays.copyOf(ok, k)));
        }
        // With the email invalid and the password empty, email_wrong is expected, so the email
        // check runs before the password check.
        assertEquals(v.getContext().getString(R.string.email_wrong), register(v, true, "Pere", "Vila", "600", "veina"));
        // Every field is valid, but the conditions box is left unchecked.
        assertEquals(v.getContext().getString(R.string.accept_conditions), register(v, false, ok));
        register(v, true, ok);
        AppHost.waitFor("server error", () -> "Aquest correu ja està registrat".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DataManager.getInstance().isUserLogged());
    }

    /** J8: conditions open in WebActivity; the eye shows and hides the password. */
    @Test
    public void conditionsAndEye() {
        View v = open();
        v.findViewById(R.id.btnConditions).performClick();
        // Reads the next started intent from the application's shadow, so WebActivity is not
        // actually launched.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.town.example/avis-legal/", web.getStringExtra("url"));
        EditText password = v.findViewById(R.id.editRegisterPassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        View eye = v.findViewById(R.id.imageButtonPassword);
        // Each click toggles the masking: the first turns it off and the second turns it back on.
        eye.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
