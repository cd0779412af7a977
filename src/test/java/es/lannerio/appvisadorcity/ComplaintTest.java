/*
 * Drives the complaint form end to end under Robolectric. Each test starts a fresh app process
 * through AppHost and opens ContainerActivity on the complaint screen. It then steps through the
 * screens the form launches (description, map, detail) by pausing the form, bringing up the
 * started activity and feeding that activity's result back to the form. The form's state lives in
 * DataManager's current complaint, so the tests check that singleton as well as the views. Server
 * calls go to the local server AppHost points the app at, and AppHost.waitFor pumps the looper and
 * started services until each answer lands.
 */
package es.lannerio.appvisadorcity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.ErrorResponse;
import es.lannerio.appvisadorcity.services.ComplaintService;
import es.lannerio.appvisadorcity.services.UserService;
import es.lannerio.appvisadorcity.ui.activities.ComplaintDetailActivity;
import es.lannerio.appvisadorcity.ui.activities.ContainerActivity;
import es.lannerio.appvisadorcity.ui.activities.DescriptionActivity;
import es.lannerio.appvisadorcity.ui.activities.MapActivity;
import es.lannerio.appvisadorcity.ui.fragments.LoginFragment;
import es.lannerio.appvisadorcity.ui.fragments.NotificationFragment;
import es.lannerio.appvisadorcity.utils.GetAddressTaskTest;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The GetAddressTaskTest.Offline shadow serves the address lookup after a map long press, which
 * the tests expect to resolve to a fixed street address for the pressed point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetAddressTaskTest.Offline.class)
public class ComplaintTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller for the form under test, kept so go() can pause it before another screen comes up
     * and back() can resume it after the result is delivered, the same lifecycle order Android
     * follows.
     */
    private ActivityController<ContainerActivity> form;

    @Before
    public void setUp() {
        AppHost.setUp();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, CAMERA);
        // Types are requested before every test; open() waits until DataManager holds them,
        // because the spinner is filled from them.
        ComplaintService.getComplaintTypes(app, types -> DataManager.getInstance().setTypes(types));
    }

    /**
     * With login true, a known account is signed in first. The wait also requires the logged-in
     * state to equal the request, so a signed-out run asserts that no user survived the singleton
     * reset in setUp. A throwaway activity starts the complaint screen, and the intent it started
     * is used to build the form.
     */
    private ContainerActivity open(boolean login) {
        if (login) {
            UserService.login(app, null, "veina@example.com", "secret1", error -> { });
        }
        AppHost.waitFor("types", () -> DataManager.getInstance().getTypes().getData() != null
                && DataManager.getInstance().isUserLogged() == login);
        ContainerActivity.startComplaint(Robolectric.buildActivity(Activity.class).setup().get());
        form = Robolectric.buildActivity(ContainerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return form.get();
    }

    /**
     * The form is paused first, as it would be when another activity covers it; AppHost.next then
     * waits for the app to start the screen and brings it up.
     */
    private <T extends Activity> T go(Class<T> screen) {
        form.pause();
        return AppHost.next(screen);
    }

    private void back(Activity screen) {
        back(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Hands the request, result code and result intent to the form, as onActivityResult would,
     * then resumes it so the form refreshes its fields.
     */
    private void back(Intent request, int code, Intent result) {
        shadowOf(form.get()).receiveResult(request, code, result);
        form.resume();
    }

    /**
     * Round trip through DescriptionActivity: open it from the form, type the text, save, and feed
     * its result back.
     */
    private void describe(String text) {
        form.get().findViewById(R.id.btnCommentComplaint).performClick();
        DescriptionActivity d = go(DescriptionActivity.class);
        ((EditText) d.findViewById(R.id.editDescription)).setText(text);
        d.findViewById(R.id.btnSave).performClick();
        back(d);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The fragment in the form's container, which the tests poll to see the screen switch to
     * sign-in or notifications.
     */
    private Fragment shown() {
        return form.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The 50 ms run lets the click's work finish. The latest toast is returned because local
     * checks show their message without any server answer.
     */
    private String send() {
        form.get().findViewById(R.id.btnSend).performClick();
        AppHost.run(50);
        return ShadowToast.getTextOfLatestToast();
    }

    /** J9: type, description and map address make a complaint that is sent and shown; OK clears the form and shows the notifications. */
    @Test
    public void complaint() {
        ContainerActivity a = open(true);
        Spinner spinner = a.findViewById(R.id.spinner);
        // The four entries and the name at index 2 come from the types the server returned in
        // setUp.
        assertEquals(4, spinner.getCount());
        assertEquals("Neteja", spinner.getItemAtPosition(2));
        spinner.setSelection(2);
        describe("Fanal apagat");
        assertEquals("Fanal apagat", text(a, R.id.txtComment));
        a.findViewById(R.id.btnMap).performClick();
        MapActivity m = go(MapActivity.class);
        // The long press sets the complaint's point. The address arrives later through the
        // shadowed lookup, hence the wait on the current complaint.
        MapTest.map(m.getSupportFragmentManager()).longClick(new LatLng(41.5591, 1.7010));
        AppHost.waitFor("address", () -> DataManager.getInstance().getCurrentComplaint().getAddress() != null);
        // Home closes the map; its result is fed back so the form shows the address.
        m.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        back(m);
        assertEquals("Carrer Major, 12", text(a, R.id.editText2));
        a.findViewById(R.id.btnSend).performClick();
        // Sending opens the detail screen with the saved complaint; the id text ends in the number
        // the server gave it.
        ComplaintDetailActivity d = go(ComplaintDetailActivity.class);
        assertEquals("Carrer Major, 12", text(d, R.id.txtAddress));
        assertEquals("Fanal apagat", text(d, R.id.txtDetails));
        assertEquals("Neteja", text(d, R.id.txtType));
        assertTrue(text(d, R.id.txtId).matches(".*\\d+"));
        // OK clears the current complaint's address and details and switches the form's container
        // to the notification list.
        d.findViewById(R.id.btnOk).performClick();
        back(d);
        assertEquals(null, DataManager.getInstance().getCurrentComplaint().getAddress());
        assertEquals(null, DataManager.getInstance().getCurrentComplaint().getDetails());
        AppHost.waitFor("notifications", () -> shown() instanceof NotificationFragment);
    }

    /** J9 with a photo picked from the gallery: the form is uploaded with the file, and the saved complaint shown. */
    @Test
    public void complaintWithPhoto() throws Exception {
        ContainerActivity a = open(true);
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        // An image row is inserted into MediaStore, and PCTUtils.getPath resolves its uri to a
        // file path. The file is created and filled with five bytes so the upload has content to
        // compare later.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        File file = new File(PCTUtils.getPath(app, uri));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), photo);
        describe("Banc trencat");
        ((EditText) a.findViewById(R.id.editText2)).setText("Carrer del Pou, 7");
        a.findViewById(R.id.btnPhotoComplaint).performClick();
        // Item 1 of the photo dialog is the gallery choice, so the form is paused and an
        // ACTION_PICK result carrying the image uri is handed back, as the gallery would return
        // it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        form.pause();
        back(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Activity.RESULT_OK, new Intent().setData(uri));
        a.findViewById(R.id.btnSend).performClick();
        ComplaintDetailActivity d = go(ComplaintDetailActivity.class);
        assertEquals("Banc trencat", text(d, R.id.txtDetails));
        // The saved complaint's image URL is downloaded and compared byte for byte with what was
        // written.
        String image = DataManager.getInstance().getCurrentComplaint().getImage();
        assertArrayEquals(photo, new URL(image).openStream().readAllBytes());
    }

    /** J9 rules: signed out the form gives way to sign-in; the address is asked before the description; the server's refusal of a blank description is told; so is a photo upload that can't start. */
    @Test
    public void rules() {
        // Signed out, the form gives way to LoginFragment; the form is then opened again signed in
        // for the remaining checks.
        open(false);
        AppHost.waitFor("sign-in", () -> shown() instanceof LoginFragment);
        ContainerActivity a = open(true);
        // The address check comes first: an empty form reports the missing address, and only after
        // an address is set is the missing description reported.
        assertEquals(app.getString(R.string.no_address), send());
        ((EditText) a.findViewById(R.id.editText2)).setText("Carrer Major, 12");
        assertEquals(app.getString(R.string.no_description), send());
        // A description of only spaces gets past the local checks, so the send reaches the server,
        // whose refusal shows the incidence_error toast.
        describe("   ");
        a.findViewById(R.id.btnSend).performClick();
        AppHost.waitFor("refusal", () -> app.getString(R.string.incidence_error).equals(ShadowToast.getTextOfLatestToast()));

        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        ProgressDialog sending = ProgressDialog.show(a, null, null);
        ErrorResponse[] told = new ErrorResponse[1];
        // A wrapper whose startService throws, as Android does for a background start.
        // sendComplaint is expected to dismiss the progress dialog and report incidence_error
        // through the callback.
        ComplaintService.sendComplaint(new ContextWrapper(a) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        }, sending, DataManager.getInstance().getComplaintParameters(), uri, e -> told[0] = e);
        assertFalse(sending.isShowing());
        assertEquals(app.getString(R.string.incidence_error), told[0].getErrorMsg());
    }
}
