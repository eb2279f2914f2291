package com.google.firebase.a;

/**
 * Stand-in for the Firebase event publisher.
 */
public interface c_2 {
    void a(a_2<?> event);
}
