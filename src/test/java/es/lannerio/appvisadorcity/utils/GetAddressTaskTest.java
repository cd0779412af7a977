/*
 * Runs GetAddressTask with a Geocoder shadow that always throws IOException, so each lookup falls
 * to the task's backup geocoding. It then checks the address and coordinates the task writes into
 * the current complaint.
 */
package es.lannerio.appvisadorcity.utils;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;

import es.lannerio.appvisadorcity.AppHost;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Complaint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers Offline for every test here, replacing Geocoder.getFromLocation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GetAddressTaskTest.Offline.class)
public class GetAddressTaskTest {

    @Implements(Geocoder.class)
    public static class Offline {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            throw new IOException("offline");
        }
    }

    @Before
    public void setUp() {
        AppHost.setUp();
    }

    /**
     * Clears the stored complaint, takes the fresh current one and runs the task for the point. It
     * waits until the complaint has a latitude or a toast has been shown; either ends the wait, so
     * a lookup that ends only in a toast still returns.
     */
    private Complaint locate(double lat, double lng) {
        DataManager.getInstance().deleteComplaint();
        Complaint c = DataManager.getInstance().getCurrentComplaint();
        new GetAddressTask(RuntimeEnvironment.getApplication()).execute(new LatLng(lat, lng));
        AppHost.waitFor("address", () -> c.getLatitude() != null || ShadowToast.shownToastCount() > 0);
        return c;
    }

    /** When the device geocoder fails, the backup geocoding gives the complaint its address and point; nothing near gives no address; the device's language does not matter. */
    @Test
    public void backupGeolocation() {
        Complaint c = locate(41.5591, 1.7010);
        assertEquals("Carrer Major, 12", c.getAddress());
        assertEquals("41.5591", c.getLatitude());
        // 1.7010 is the double 1.701, so its text carries no trailing zero.
        assertEquals("1.701", c.getLongitude());
        assertEquals("", locate(41.60, 1.70).getAddress());
        Locale device = Locale.getDefault();
        // A Catalan default locale must not change the address. The finally block puts back the
        // previous default so later tests keep it.
        Locale.setDefault(new Locale("ca", "ES"));
        try {
            assertEquals("Carrer Major, 12", locate(41.5591, 1.7010).getAddress());
        } finally {
            Locale.setDefault(device);
        }
    }
}
