/*
 * Stand-in for com.onesignal.OSDeviceState (OneSignal push service): this install's push state,
 * of which the project reads the push id (player id).
 */
package com.onesignal;

public class OSDeviceState {

    private final String mUserId;

    OSDeviceState(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
