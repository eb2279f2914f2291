package com.google.firebase.components;

/**
 * Stand-in for the Firebase component container, handed to a component that builds its instance.
 */
public interface b_2 {
}
