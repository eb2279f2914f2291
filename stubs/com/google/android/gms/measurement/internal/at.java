package com.google.android.gms.measurement.internal;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Stand-in for the Google measurement service of this process: made once, measurement on unless
 * the options' dataCollectionDefaultEnabled says otherwise; i() gives its AppMeasurement.
 */
public class at {

    private static at instance;

    private final AppMeasurement a;

    private at(boolean enabled) {
        this.a = new AppMeasurement(enabled);
    }

    public static synchronized at a(Context context, j options) {
        if (instance == null) {
            instance = new at(options.a.getBoolean("dataCollectionDefaultEnabled", true));
        }
        return instance;
    }

    public AppMeasurement i() {
        return a;
    }
}
