/*
 * Process-wide singleton that holds the app's in-memory state: the current user, notifications,
 * feed responses, the complaint being edited, complaint types, map categories and POIs. Only the
 * user, the complaint types, the set of notifications read on this device and the first-launch
 * time outlive a restart, all in one private SharedPreferences file. storeUser and storeTypes
 * write synchronously with commit; the read set and first-launch time are written with apply. The
 * stored values are seen only after retrieveUser and retrieveTypes run; until then the defaults
 * stand. The user, complaint, types, categories and POIs setters swap null for an empty object, so
 * their getters never return null.
 */
package es.lannerio.appvisadorcity.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import es.lannerio.appvisadorcity.models.Categories;
import es.lannerio.appvisadorcity.models.Complaint;
import es.lannerio.appvisadorcity.models.ComplaintTypes;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.Notification;
import es.lannerio.appvisadorcity.models.Notifications;
import es.lannerio.appvisadorcity.models.POIs;
import es.lannerio.appvisadorcity.models.User;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's state. The user, complaint types, local read set and first-launch time are kept in
 * SharedPreferences; retrieveUser reads them back at launch.
 */
public final class DataManager {

    /**
     * File name shared by every store and read below; changing it means earlier saved data is no
     * longer found.
     */
    private static final String PREFERENCES = "es.lannerio.appvisadorcity.data";
    private static final String KEY_USER = "user";
    private static final String KEY_TYPES = "types";
    private static final String KEY_READ = "read_notifications";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    /**
     * Created lazily in getInstance; the synchronized getter keeps a single instance even when the
     * first calls are concurrent.
     */
    private static DataManager mInstance;

    /**
     * Starts as an empty User, so isUserLogged is false until a user with an id is set or
     * retrieved.
     */
    private User currentUser = new User();
    private Notifications notifications;
    /**
     * Ids of notifications marked read on this device; unread counting uses them only when no user
     * is logged in.
     */
    private Set<String> readNotifications = new HashSet<>();
    /**
     * Epoch seconds as text; filled lazily by getFirstTimeLaunch and fixed in preferences by
     * retrieveUser.
     */
    private String firstTimeLaunch;
    private String newsResponse;
    private String calendarResponse;
    private Datum selectedData;
    private Complaint currentComplaint = new Complaint();
    private ComplaintTypes types = new ComplaintTypes();
    private Categories categories = new Categories();
    private POIs pois = new POIs();

    private DataManager() {
    }

    public static synchronized DataManager getInstance() {
        if (mInstance == null) {
            mInstance = new DataManager();
        }
        return mInstance;
    }

    /**
     * Goes through the application context, so an activity or a service reaches the same file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    //region USER
    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        currentUser = user != null ? user : new User();
    }

    public boolean isUserLogged() {
        // Logged-in state depends only on a non-null user id, so a deserialized user without an id
        // counts as logged out.
        return currentUser.getUserId() != null;
    }

    /**
     * Serializes the singleton's current user with Gson and writes it synchronously; the result is
     * commit's, false when the write failed.
     */
    public static boolean storeUser(Context context) {
        String json = new Gson().toJson(getInstance().currentUser);
        return getPreferences(context).edit().putString(KEY_USER, json).commit();
    }

    /**
     * Removes the stored user; the current one becomes an empty (logged out) user.
     */
    public boolean deleteUser(Context context) {
        // Cleared in memory before the write, so the app is logged out even if commit fails.
        currentUser = new User();
        return getPreferences(context).edit().remove(KEY_USER).commit();
    }

    /**
     * Reads back the stored user and the local read set, and sets the first-launch time once.
     */
    public void retrieveUser(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String json = preferences.getString(KEY_USER, null);
        // With nothing stored, the current user is kept as it is.
        if (json != null) {
            setCurrentUser(new Gson().fromJson(json, User.class));
        }
        // Copied into a new HashSet because the set returned by getStringSet must not be modified;
        // with no stored set, the in-memory set is kept.
        readNotifications = new HashSet<>(preferences.getStringSet(KEY_READ, readNotifications));
        // The stored value wins. On a first run the default is now (or a value already in memory),
        // and the next line persists it, so later launches read back that same time.
        firstTimeLaunch = preferences.getString(KEY_FIRST_LAUNCH, getFirstTimeLaunch());
        preferences.edit().putString(KEY_FIRST_LAUNCH, firstTimeLaunch).apply();
    }
    //endregion

    //region NOTIFICATIONS
    public void setNotifications(Notifications notifications) {
        this.notifications = notifications;
    }

    public List<Notification> getNotifications() {
        // A null container or list yields a fresh empty list, so callers can iterate without
        // checks.
        if (notifications == null || notifications.getNotifications() == null) {
            return new ArrayList<>();
        }
        return notifications.getNotifications();
    }

    /**
     * Unread by the server's readed when logged in, by the local read set otherwise.
     */
    public int getUnreadNotifications() {
        int unread = 0;
        for (Notification notification : getNotifications()) {
            // When logged in, a notification counts as read if the server's readed field is
            // non-null, whatever its value; when logged out, it counts as read if its id is in the
            // local set. Example: three notifications, one with readed set, while logged in give
            // 2.
            boolean read = isUserLogged() ? notification.getReaded() != null : isRead(notification.getId());
            if (!read) {
                unread++;
            }
        }
        return unread;
    }

    public boolean isRead(String id) {
        return readNotifications.contains(id);
    }

    public Set<String> getReadNotifications() {
        return readNotifications;
    }

    /**
     * Records a notification read on this device and stores the set.
     */
    public void addReadNotification(Context context, String id) {
        SharedPreferences preferences = getPreferences(context);
        // Merges the stored set with the one in memory so neither loses ids, copying because the
        // set returned by getStringSet must not be modified.
        Set<String> read = new HashSet<>(preferences.getStringSet(KEY_READ, new HashSet<String>()));
        read.addAll(readNotifications);
        read.add(id);
        // The field is replaced rather than mutated, so a set returned earlier by
        // getReadNotifications does not change.
        readNotifications = read;
        preferences.edit().putStringSet(KEY_READ, read).apply();
    }

    /**
     * Epoch seconds of the first launch (kept by retrieveUser), sent as since_time.
     */
    public String getFirstTimeLaunch() {
        if (firstTimeLaunch == null) {
            // The current time divided by PCTUtils.MILLISECONDS, computed once per process unless
            // retrieveUser loads a stored value.
            firstTimeLaunch = String.valueOf(System.currentTimeMillis() / PCTUtils.MILLISECONDS);
        }
        return firstTimeLaunch;
    }
    //endregion

    //region FEEDS AND HOME
    public String getNewsResponse() {
        return newsResponse;
    }

    public void setNewsResponse(String newsResponse) {
        this.newsResponse = newsResponse;
    }

    public String getCalendarResponse() {
        return calendarResponse;
    }

    public void setCalendarResponse(String calendarResponse) {
        this.calendarResponse = calendarResponse;
    }

    public Datum getSelectedData() {
        return selectedData;
    }

    public void setSelectedData(Datum selectedData) {
        this.selectedData = selectedData;
    }
    //endregion

    //region COMPLAINT
    public Complaint getCurrentComplaint() {
        return currentComplaint;
    }

    public void setCurrentComplaint(Complaint complaint) {
        currentComplaint = complaint != null ? complaint : new Complaint();
    }

    public void deleteComplaint() {
        currentComplaint = new Complaint();
    }

    /**
     * The complaint's form fields; null ones are left out.
     */
    public HashMap<String, String> getComplaintParameters() {
        // Example: a complaint with only address and type set gives a map with those two keys. The
        // id and image are never included.
        HashMap<String, String> params = new HashMap<>();
        putIfNotNull(params, "address", currentComplaint.getAddress());
        putIfNotNull(params, "latitude", currentComplaint.getLatitude());
        putIfNotNull(params, "longitude", currentComplaint.getLongitude());
        putIfNotNull(params, "details", currentComplaint.getDetails());
        putIfNotNull(params, "type", currentComplaint.getType());
        return params;
    }

    private static void putIfNotNull(HashMap<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public ComplaintTypes getTypes() {
        return types;
    }

    public void setTypes(ComplaintTypes types) {
        this.types = types != null ? types : new ComplaintTypes();
    }

    public void retrieveTypes(Context context) {
        // When nothing is stored, the current types stay; a stored JSON null goes through setTypes
        // and becomes an empty ComplaintTypes.
        String json = getPreferences(context).getString(KEY_TYPES, null);
        if (json != null) {
            setTypes(new Gson().fromJson(json, ComplaintTypes.class));
        }
    }

    /**
     * Like storeUser: serializes the singleton's types and commits synchronously, returning
     * whether the write succeeded.
     */
    public static boolean storeTypes(Context context) {
        String json = new Gson().toJson(getInstance().types);
        return getPreferences(context).edit().putString(KEY_TYPES, json).commit();
    }
    //endregion

    //region MAP
    public Categories getCategories() {
        return categories;
    }

    public void setCategories(Categories categories) {
        this.categories = categories != null ? categories : new Categories();
    }

    public POIs getPois() {
        return pois;
    }

    public void setPois(POIs pois) {
        this.pois = pois != null ? pois : new POIs();
    }
    //endregion
}
