/*
 * Stand-in for com.roomorama.caldroid.CaldroidListener (Caldroid library): told when the user taps
 * a day of a CaldroidFragment.
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {

    /**
     * @param date the tapped day at midnight (default time zone)
     * @param view the tapped day cell
     */
    public abstract void onSelectDate(Date date, View view);
}
