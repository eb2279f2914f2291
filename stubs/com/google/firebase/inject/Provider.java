package com.google.firebase.inject;

/**
 * Stand-in for the Firebase provider: get() gives its value.
 */
public interface Provider<T> {
    T get();
}
