/*
 * Wraps the notification list that Gson reads from the key "notifications" and filters it for
 * unread items, meaning those whose readed value is null.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Notifications {
    @SerializedName("notifications")
    @Expose
    private final List<Notification> notificationList = null;

    public List<Notification> getNotifications() {
        return notificationList;
    }

    public Boolean userHasUnreadNotifications() {
        return getUnreadNotifications().size() > 0;
    }

    /**
     * Builds a new list on each call, so userHasUnreadNotifications rescans the whole list. A null
     * list yields an empty result rather than null.
     */
    public List<Notification> getUnreadNotifications() {
        List<Notification> unreadNotifications = new ArrayList<>();
        if (this.notificationList != null) {
            for (Notification notification : this.notificationList) {
                if (notification.getReaded() == null) {
                    unreadNotifications.add(notification);
                }
            }
        }
        return unreadNotifications;
    }
}
