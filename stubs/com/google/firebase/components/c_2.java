package com.google.firebase.components;

/**
 * Stand-in for a Firebase component: a(container) gives its instance.
 */
public interface c_2<T> {
    T a(b_2 container);
}
