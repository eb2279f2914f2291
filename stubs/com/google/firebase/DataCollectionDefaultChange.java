package com.google.firebase;

/**
 * Stand-in for the Firebase data-collection change event's payload: enabled is whether data
 * collection is now on.
 */
public class DataCollectionDefaultChange {

    public final boolean enabled;

    public DataCollectionDefaultChange(boolean enabled) {
        this.enabled = enabled;
    }
}
