/*
 * Callback interface through which a requested Home is handed back.
 */
package es.lannerio.appvisadorcity;

import es.lannerio.appvisadorcity.models.Home;

/**
 * Answer of HomeService.getHome.
 */
public interface HomeCallback {
    void completedCallback(Home home);
}
