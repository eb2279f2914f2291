package com.google.firebase;

/**
 * Stand-in for the Firebase app: whether it is the default app, and whether data collection is on
 * by default.
 */
public class FirebaseApp {

    private final boolean defaultApp;
    private final boolean dataCollectionDefaultEnabled;

    public FirebaseApp(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.defaultApp = defaultApp;
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }

    public boolean isDefaultApp() {
        return defaultApp;
    }
}
