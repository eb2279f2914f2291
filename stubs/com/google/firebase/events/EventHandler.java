package com.google.firebase.events;

/**
 * Stand-in for a Firebase event handler.
 */
public interface EventHandler<T> {
    void handle(Event<T> event);
}
