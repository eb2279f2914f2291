/*
 * Checks that InstantApps.isInstantApp caches its answer per application context. Setting the
 * instant flag after a first call leaves the answer unchanged for the same app. A wrapper that is
 * its own application context sees the new flag.
 */
package com.google.android.gms.common.a;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstantAppTest {

    @Test
    public void answerIsCachedPerApplicationContext() {
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(InstantApps.isInstantApp(app));

        // The flag is set on the shadow package info only after the first answer is stored, so a
        // true answer here would mean no caching.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertFalse(InstantApps.isInstantApp(app));

        Context otherApp = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        };
        assertTrue(InstantApps.isInstantApp(otherApp));
    }
}
