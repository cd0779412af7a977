/*
 * Starts the app as the launcher does and checks the splash screen. It shows the version and, once
 * the home answer arrives and at least 2 s have passed, opens HomeActivity and finishes. Pressing
 * the image button instead opens the browser and keeps the splash open. launch() first checks that
 * the manifest resolves the launcher intent to InitialActivity.
 */
package es.lannerio.appvisadorcity.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import es.lannerio.appvisadorcity.AppHost;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.managers.NetworkManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Application app;

    @Before
    public void setUp() {
        AppHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private InitialActivity launch() {
        // A MAIN/LAUNCHER intent limited to this package; resolving it proves which activity the
        // manifest marks as the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(InitialActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return Robolectric.buildActivity(InitialActivity.class, launcher).setup().get();
    }

    /** J1: the launcher's splash shows the version and, 2 s after the home answer, opens the home grid and leaves. */
    @Test
    public void splashOpensHome() {
        // Uptime is read before launch, so the delay is measured from the splash's start on
        // Robolectric's controlled clock.
        long start = SystemClock.uptimeMillis();
        InitialActivity splash = launch();
        assertEquals("1.0.5(6)", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        HomeActivity home = AppHost.next(HomeActivity.class);
        // Getting the home screen must have moved the clock at least 2000 ms past the start.
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertTrue(splash.isFinishing());
        assertEquals(12, ((GridViewWithHeaderAndFooter) home.findViewById(R.id.gridView)).getOriginalAdapter().getCount());
    }

    /** J1: the maker button opens the browser and cancels the pending home request, so the splash stays. */
    @Test
    public void makerButtonCancelsHome() {
        RequestQueue queue = NetworkManager.getInstance(app).getRequestQueue(app);
        // Stopping the Volley queue keeps the home request unsent while the button is pressed. The
        // queue restarts only after the click, so the cancel hits a request still pending.
        queue.stop();
        InitialActivity splash = launch();
        splash.findViewById(R.id.imageButton).performClick();
        queue.start();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.maker.example/", browser.getDataString());
        // Waiting for the four complaint types shows the restarted queue still serves other
        // requests.
        AppHost.waitFor("complaint types", () -> DataManager.getInstance().getTypes().listComplaintTypes().size() == 4);
        // 3 s, more than the 2 s splash delay, pass with no screen started and the splash not
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
