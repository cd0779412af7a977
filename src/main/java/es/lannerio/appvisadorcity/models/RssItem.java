/*
 * Models one RSS item, and the RssType enum separates NEWS from CALENDAR. Its setters are
 * package-private, so only code in this package fills it. Dates come in two shapes. pubDate is a
 * text date parsed with LONGDATEFORMAT in Locale.US, and startDate is a numeric string of seconds.
 * The cell*String methods format these for display in a Catalan locale and drop the time when it
 * is exactly midnight. parseStartDateToDate and compareTo produce Date values for grouping and
 * ordering.
 */
package es.lannerio.appvisadorcity.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class RssItem implements Parcelable, Comparable<RssItem> {
    private static final String LONGDATEFORMAT = "EEE, dd MMM yyyy HH:mm:ss ZZZ";
    /**
     * The quoted 'h' is a literal suffix, so a time of 14:30 is rendered as 14.30 h after the
     * date.
     */
    private static final String CELLFORMAT = "dd/MM/yyyy HH.mm 'h'";
    private static final String CELLFORMATDATE = "dd/MM/yyyy";
    private static final int MILLISECONDS = 1000;

    private String title;
    private String descriptionText;
    private String shortDescriptionText;
    private String link;
    private String guid;
    private String pubDate;
    private String logo;
    private String startDate;
    private String endDate;
    private String place;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public String getLink() {
        return link;
    }

    void setLink(String link) {
        this.link = link;
    }

    void setGuid(String guid) {
        this.guid = guid;
    }

    void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getLogo() {
        return logo;
    }

    void setLogo(String logo) {
        this.logo = logo;
    }

    void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPlace() {
        return place;
    }

    void setPlace(String place) {
        this.place = place;
    }

    public String getShortDescriptionText() {
        return shortDescriptionText;
    }

    void setShortDescriptionText(String shortDescriptionText) {
        this.shortDescriptionText = shortDescriptionText;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * This no-argument constructor is package-private, so instances are created in this package
     * and then populated through the setters.
     */
    RssItem() {

    }

    private RssItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Falls back to the raw pubDate text when it cannot be parsed, and returns null when pubDate
     * is null.
     */
    public String cellPubDateString() {
        String result = this.pubDate;
        Date pubDate = parseStringToDate(this.pubDate);
        if (pubDate != null) {
            result = parseDateToString(pubDate, CELLFORMAT);
        }
        return result;
    }

    /**
     * Uses startDate as seconds, or pubDate when startDate is null. Because CELLFORMATDATE is
     * passed in, the result is always date-only. It is null when no date can be parsed.
     */
    public String cellOnlyDateString() {
        return parseDateToString(parseStringDateTimeToDate(this.startDate), CELLFORMATDATE);
    }

    public String cellStartDateString() {
        return parseDateToString(parseStringDateTimeToDate(this.startDate), CELLFORMAT);
    }

    private String parseDateToString(Date date, String format) {
        String result = null;
        Locale catalanLocale = new Locale("ca", "Spain");
        if (date != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(format, catalanLocale);
            // The calendar and the formatter both use the default time zone, so the midnight test
            // checks the same hour and minute that would be displayed.
            Calendar calendar = Calendar.getInstance(catalanLocale);
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            // Midnight means no time was given, so only the date is shown
            if (hour == 0 && minute == 0) {
                formatter.applyPattern(CELLFORMATDATE);
            }
            result = formatter.format(date);
        }
        return result;
    }

    private Date parseStringToDate(String dateString) {
        Date result = null;
        if (dateString != null) {
            // Locale.US lets English day and month abbreviations such as Mon and Jan parse
            // whatever the device language is. A mismatch is logged and yields null.
            SimpleDateFormat formatter = new SimpleDateFormat(LONGDATEFORMAT, Locale.US);
            try {
                result = formatter.parse(dateString);
            } catch (ParseException e) {
                Timber.e(e);
            }
        }
        return result;
    }

    private Date parseStringDateTimeToDate(String dateString) {
        Date result;
        if (dateString != null) {
            // Example: "60" becomes 60,000 ms, one minute after the epoch. A non-numeric string
            // throws NumberFormatException here.
            long timestamp = Long.parseLong(dateString);
            result = new Date(timestamp * MILLISECONDS);
        } else {
            result = this.parseStringToDate(this.pubDate);
        }
        return result;
    }

    public Date parseStartDateToDate() {
        Date date;
        // Only an all-digit startDate is treated as a timestamp. Null, empty or any other text
        // falls back to pubDate.
        if (this.startDate != null && this.startDate.matches("[0-9]+")) {
            date = this.parseStringDateTimeToDate(this.startDate);
        } else {
            date = this.parseStringToDate(this.pubDate);
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Setting hour, minute and second to zero moves the date to the start of its day in the
        // default time zone, so items on the same calendar day share the same time part.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    public Date parsePubDateToDate() {
        return this.parseStringToDate(this.pubDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly. shortDescriptionText goes last
        // even though it is declared earlier in the class.
        dest.writeString(this.title);
        dest.writeString(this.descriptionText);
        dest.writeString(this.link);
        dest.writeString(this.guid);
        dest.writeString(this.pubDate);
        dest.writeString(this.logo);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.place);
        dest.writeString(this.shortDescriptionText);
    }

    private void readFromParcel(Parcel in) {
        this.title = in.readString();
        this.descriptionText = in.readString();
        this.link = in.readString();
        this.guid = in.readString();
        this.pubDate = in.readString();
        this.logo = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.place = in.readString();
        this.shortDescriptionText = in.readString();
    }

    public enum RssType {
        NEWS,
        CALENDAR
    }

    @Override
    public int compareTo(RssItem o) {
        // Orders by pubDate only; startDate plays no part, so calendar items also sort by
        // publication time.
        return this.parsePubDateToDate().compareTo(o.parsePubDateToDate());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild an RssItem from a Parcel
     * through the private constructor.
     */
    public static final Creator CREATOR
            = new Creator() {
        public RssItem createFromParcel(Parcel in) {
            return new RssItem(in);
        }

        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };
}
