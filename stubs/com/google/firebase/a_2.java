package com.google.firebase;

/**
 * Stand-in for the Firebase data-collection change event's payload: a is whether data collection
 * is now on.
 */
public class a_2 {

    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
