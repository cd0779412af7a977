/*
 * Represents one notification. Gson can fill it through the annotated fields, or the constructor
 * can fill it by hand from a JSONObject. The JSON constructor reads only id, title, readed,
 * created and contentHtml, and leaves the other fields null. A null readed marks the notification
 * as unread, which Notifications relies on, and setReaded switches it to "1". getCreated turns the
 * stored seconds timestamp into a display string.
 */
package es.lannerio.appvisadorcity.models;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Notification {
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String CREATED = "created";
    private static final String READED = "readed";
    private static final String CONTENT_HTML = "contentHtml";
    private static final int MILLISECONDS = 1000;

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("application_id")
    @Expose
    private String applicationId;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("created_date")
    @Expose
    private String createdDate;
    @SerializedName("readed")
    @Expose
    private String readed;
    @SerializedName("readed_date")
    @Expose
    private String readedDate;
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("incidence_id")
    @Expose
    private String incidenceId;
    @SerializedName("massiu_id")
    @Expose
    private Object massiuId;
    @SerializedName("contentHtml")
    @Expose
    private String contentHtml;

    public String getId() {
        return id;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Formats on each call. If created is null or not numeric, for example because the JSON had no
     * created key, this throws NumberFormatException.
     */
    public String getCreated() {
        return parseDateToFormattedString(created);
    }

    public String getReaded() {
        return readed;
    }

    public void setReaded() {
        this.readed = "1";
    }

    public Notification(JSONObject notification) {
        try {
            // isNull is true both for a missing key and for an explicit JSON null. Either case
            // leaves the field null instead of storing the text "null", which keeps readed null
            // for unread items.
            if (!notification.isNull(ID)) {
                this.id = notification.getString(ID);
            }
            if (!notification.isNull(TITLE)) {
                this.title = notification.getString(TITLE);
            }
            if (!notification.isNull(READED)) {
                this.readed = notification.getString(READED);
            }
            if (!notification.isNull(CREATED)) {
                this.created = notification.getString(CREATED);
            }
            if (!notification.isNull(CONTENT_HTML)) {
                this.contentHtml = notification.getString(CONTENT_HTML);
            }
        } catch (JSONException e) {
            // Fields read before the failure are kept. The raw JSON goes to the Crashlytics log,
            // and the exception goes to Timber.
            FirebaseCrashlytics.getInstance().log(notification.toString());
            Timber.e(e);
        }
    }

    private String parseDateToFormattedString(String date) {
        Long timeStamp = Long.parseLong(date);
        Date parsedDate = new Date(timeStamp * MILLISECONDS);
        // Example: created "3600" becomes 3,600,000 ms after the epoch. It is formatted as
        // dd/MM/yyyy HH:mm in the device time zone with Spanish locale, and " h" is appended.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("es")).format(parsedDate) + " h";
    }
}
