/*
 * Callback interface that hands the fetched ComplaintTypes back to its caller.
 */
package es.lannerio.appvisadorcity;

import es.lannerio.appvisadorcity.models.ComplaintTypes;

/**
 * Answer of ComplaintService.getComplaintTypes.
 */
public interface IncidenceCallback {
    void completedCallback(ComplaintTypes data);
}
