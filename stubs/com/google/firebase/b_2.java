package com.google.firebase;

/**
 * Stand-in for the Firebase app: f() tells whether it is the default app, e() whether data
 * collection is on by default.
 */
public class b_2 {

    private final boolean a;
    private final boolean b;

    public b_2(boolean defaultApp, boolean dataCollectionDefaultEnabled) {
        this.a = defaultApp;
        this.b = dataCollectionDefaultEnabled;
    }

    public boolean e() {
        return b;
    }

    public boolean f() {
        return a;
    }
}
