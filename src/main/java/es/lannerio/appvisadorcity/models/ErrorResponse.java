/*
 * Carries one error message. Gson can fill it from the JSON key error_msg, or the static factories
 * can build it from localized string resources. The constructor is private, so code outside this
 * class gets an instance only from a factory or through Gson's reflection.
 */
package es.lannerio.appvisadorcity.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.lannerio.appvisadorcity.R;

public final class ErrorResponse {
    @SerializedName("error_msg")
    @Expose
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    private ErrorResponse(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    //region FACTORY
    public static ErrorResponse createUserError(Context context) {
        // Each factory resolves its message through the given Context, so the text follows the
        // string resources for the device's current locale.
        return new ErrorResponse(context.getString(R.string.error_user));
    }

    public static ErrorResponse createLogoutError(Context context) {
        return new ErrorResponse(context.getString(R.string.logout_error));
    }

    public static ErrorResponse createChangePasswordError(Context context) {
        return new ErrorResponse(context.getString(R.string.password_change_error));
    }

    public static ErrorResponse createRegisterError(Context context) {
        return new ErrorResponse(context.getString(R.string.error_user_register));
    }

    public static ErrorResponse createComplaintError(Context context) {
        return new ErrorResponse(context.getString(R.string.incidence_error));
    }
    //endregion

}
