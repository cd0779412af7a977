package es.lannerio.appvisadorcity;

import es.lannerio.appvisadorcity.models.Events;

/**
 * Answer of TicTacTiquetService.getEvents; null on a network error.
 */
public interface TicTacTiquetCallback {
    void completedCallback(Events events);
}
