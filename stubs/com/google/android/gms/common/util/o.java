package com.google.android.gms.common.util;

import android.os.Build;

/**
 * Stand-in for the Google Play services platform-version helper: k() tells whether
 * PackageManager.isInstantApp() exists on this platform (API 26, Android O, and later).
 */
public final class o {

    private o() {
    }

    public static boolean k() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
