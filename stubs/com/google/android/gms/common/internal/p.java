package com.google.android.gms.common.internal;

/**
 * Stand-in for the Google Play services null check that the bundled Google classes call.
 */
public final class p {

    private p() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
