package com.google.android.gms.measurement;

/**
 * Stand-in for the Google measurement entry point: a(boolean) switches measurement on or off.
 */
public class AppMeasurement {

    private volatile boolean enabled;

    public AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMeasurementEnabled() {
        return enabled;
    }
}
