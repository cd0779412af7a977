/*
 * Stand-in for com.onesignal.OneSignal (OneSignal push service): gives this install a push id
 * (player id), kept in the app's SharedPreferences "onesignal".
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    private static final String PREFS = "onesignal";
    private static final String KEY_USER_ID = "user_id";

    private static OSDeviceState sDeviceState;

    /** Reads this install's push id, or makes and keeps a new one. */
    public static void initWithContext(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, userId).apply();
        }
        sDeviceState = new OSDeviceState(userId);
    }

    /** Null before initWithContext. */
    public static OSDeviceState getDeviceState() {
        return sDeviceState;
    }
}
