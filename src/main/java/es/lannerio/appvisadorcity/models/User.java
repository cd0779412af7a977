/*
 * Gson-mapped account record: the user_id and last_name JSON keys map to userId and surname1
 * through SerializedName, and the other fields map by their own names. setNullUserId and
 * setNullEmail clear those two values.
 */
package es.lannerio.appvisadorcity.models;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("user_id")
    private String userId;
    private String email;
    private String password;

    @SerializedName("last_name")
    private String surname1;

    private String surname2;
    private String name;
    private String phone;
    private String devicetoken;

    public String getUserId() {
        return userId;
    }

    public void setNullUserId() {
        this.userId = null;
    }

    public String getEmail() {
        return email;
    }

    public void setNullEmail() {
        this.email = null;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }
}
