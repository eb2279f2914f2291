package com.google.firebase.b;

/**
 * Stand-in for the Firebase provider: a() gives its value.
 */
public interface a_2<T> {
    T a();
}
