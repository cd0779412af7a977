/*
 * Sends this install's OneSignal id to the server through UserService, only when a user is logged
 * in and OneSignal reports a device state with an id; otherwise nothing is sent.
 */
package es.lannerio.appvisadorcity.managers;

import android.content.Context;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import es.lannerio.appvisadorcity.services.UserService;

/**
 * Links this install's push id (OneSignal player id) to the logged-in user.
 */
public final class PushNotificationManager {

    private PushNotificationManager() {
    }

    public static void sendPushNotificationManagerID(Context context) {
        if (!DataManager.getInstance().isUserLogged()) {
            return;
        }
        // Initialised here so that getDeviceState has a context before the id is read.
        OneSignal.initWithContext(context);
        OSDeviceState deviceState = OneSignal.getDeviceState();
        if (deviceState != null && deviceState.getUserId() != null) {
            UserService.sendDevicetoken(context, null, deviceState.getUserId(), UserService.TOKEN_RESENDS);
        }
    }
}
