package es.lannerio.appvisadorcity;

import es.lannerio.appvisadorcity.models.AsyncTaskWrapperResponse;

/**
 * Answer of MapService.getBackupGeolocation; null on a network error.
 */
public interface MapCallback {
    void completedCallback(AsyncTaskWrapperResponse response);
}
