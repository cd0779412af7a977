/*
 * Gson model of an event, with title, image, url and a date that getDay and getHour format with
 * the Spanish locale.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An event; built with only a date ("year-month" key) it is a month header.
 */
public class Event {
    /**
     * Multiplies the epoch seconds in date into the milliseconds that Date expects.
     */
    private static final int MILLISECONDS = 1000;

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Epoch seconds for events.
     */
    @SerializedName("date")
    @Expose
    private String date;

    public Event() {
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return format("dd/MM/yyyy");
    }

    public String getHour() {
        return format("HH:mm");
    }

    private String format(String pattern) {
        // Formats in the device's default time zone. A null or non-numeric date, such as a
        // header's year-month key, throws NumberFormatException.
        return new SimpleDateFormat(pattern, new Locale("es")).format(new Date(Long.parseLong(date) * MILLISECONDS));
    }
}
