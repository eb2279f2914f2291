package com.google.firebase.a;

/**
 * Stand-in for a Firebase event handler.
 */
public interface b_2<T> {
    void a(a_2<T> event);
}
