package es.lannerio.appvisadorcity.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import es.lannerio.appvisadorcity.MapCallback;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.AsyncTaskWrapperResponse;
import es.lannerio.appvisadorcity.services.MapService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Task per obtenir l'adreça.
 */
public class GetAddressTask extends AsyncTask<LatLng, Void, AsyncTaskWrapperResponse> {

    private final Context mContext;

    public GetAddressTask(Context context) {
        super();
        mContext = context;
    }

    /**
     * Callers must pass at least one LatLng. Only the first is geocoded, and it is stored on the
     * response whatever the outcome.
     */
    @Override protected AsyncTaskWrapperResponse doInBackground(LatLng... location) {

        // Create an instance of AsyncTaskWrapperResponse to return
        AsyncTaskWrapperResponse responseWrapper = new AsyncTaskWrapperResponse();

        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        List<Address> addresses = null;

        LatLng loc = location[0];
        responseWrapper.setLocation(loc);

        try {
            // Asks for at most one result, so only addresses.get(0) is ever read.
            addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            Timber.e(ioException);
            // A null address is the only signal that makes onPostExecute use the backup
            // geolocation. The invalid-coordinate and not-found paths set text instead, so they
            // skip the fallback.
            responseWrapper.setAddress(null);
            return responseWrapper;
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values.
            Timber.e(illegalArgumentException);
            responseWrapper.setAddress("La latitud i la longitud no són correctes");
            return responseWrapper;
        }

        // Handle case where no address was found.
        if (addresses == null || addresses.size() <= 0) {
            responseWrapper.setAddress("No s'ha trobat l'adreça.");
        } else {
            Address address = addresses.get(0);
            String addressText;

            // getMaxAddressLineIndex is -1 when the address has no lines. In that case the text is
            // built as "locality, country".
            if (address.getMaxAddressLineIndex() >= 0) {
                addressText = address.getAddressLine(0);
            } else {
                addressText = String.format("%s, %s",
                        address.getLocality(), address.getCountryName());
            }

            responseWrapper.setAddress(addressText);
        }

        // return our instance of AsyncTaskWrapperResponse
        return responseWrapper;
    }

    /**
     * Stores the found address and location in the current complaint,
     * falling back to the backup geolocation when no address was found.
     */
    @Override
    protected void onPostExecute(AsyncTaskWrapperResponse response) {
        // si no hem trobat l'adreça desde google maps
        if (response.getAddress() == null) {
             // This runs only after the IOException path. The callback writes the backup result
             // into the current complaint instead of this response.
             MapService.getBackupGeolocation(mContext, response.getLocation(), new MapCallback() {
                 @Override
                 public void completedCallback(AsyncTaskWrapperResponse responseWrapper) {
                     String address = responseWrapper.getAddress(); // nom de la carrer
                     String longitude = responseWrapper.getLongitude();
                     String latitude = responseWrapper.getLatitude();

                     DataManager.getInstance().getCurrentComplaint().setAddress(address);
                     DataManager.getInstance().getCurrentComplaint().setLongitude(longitude);
                     DataManager.getInstance().getCurrentComplaint().setLatitude(latitude);
                 }
             });
        } else { // si ha trobat l'adreça
            // Here the text is either a geocoded line or one of the message strings set in
            // doInBackground.
            String address = response.getAddress(); // nom de la carrer
            String longitude = response.getLongitude();
            String latitude = response.getLatitude();

            DataManager.getInstance().getCurrentComplaint().setAddress(address);
            DataManager.getInstance().getCurrentComplaint().setLongitude(longitude);
            DataManager.getInstance().getCurrentComplaint().setLatitude(latitude);
        }
    }
}
