package es.lannerio.appvisadorcity;

import es.lannerio.appvisadorcity.models.ErrorResponse;

/**
 * Answer of the UserService calls; a null error means success.
 */
public interface UserCallback {
    void completedCallback(ErrorResponse errorResponse);
}
