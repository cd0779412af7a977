package es.lannerio.appvisadorcity;

import es.lannerio.appvisadorcity.models.ErrorResponse;

/**
 * Answer of ComplaintService.sendComplaint; a null error means success.
 */
public interface ComplaintCallback {
    void completedCallback(ErrorResponse errorResponse);
}
