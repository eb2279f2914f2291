package com.google.firebase.events;

/**
 * Stand-in for the Firebase event publisher.
 */
public interface Publisher {
    void publish(Event<?> event);
}
