package com.google.android.gms.measurement;

/**
 * Stand-in for the Google measurement entry point, which can switch measurement on or off.
 */
public class AppMeasurement {

    private volatile boolean enabled;

    public AppMeasurement(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMeasurementEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMeasurementEnabled() {
        return enabled;
    }
}
