package com.google.android.gms.measurement.internal;

import android.os.Bundle;

/**
 * Stand-in for the Google measurement start-up options, taken from a bundle.
 */
public class j {

    final Bundle a;

    private j(Bundle options) {
        this.a = options;
    }

    public static j a(Bundle options) {
        return new j(options);
    }
}
