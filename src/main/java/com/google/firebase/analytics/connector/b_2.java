package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.p;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.at;
import com.google.android.gms.measurement.internal.j;
import com.google.firebase.a.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton. It is built lazily with double-checked locking on the class, and b is
 * volatile so the unlocked read sees a fully built instance.
 */
public class b_2 implements a_2 {

    final Map<String, Object> a;
    private static volatile a_2 b;
    private final AppMeasurement c;

    private b_2(AppMeasurement appMeasurement) {
        p.a(appMeasurement);
        this.c = appMeasurement;
        this.a = new ConcurrentHashMap();
    }

    public static a_2 a(com.google.firebase.b_2 firebaseApp, Context context, d subscriber) {
        p.a(firebaseApp);
        p.a(context);
        p.a(subscriber);
        p.a(context.getApplicationContext());
        if (b == null) {
            synchronized (b_2.class) {
                if (b == null) {
                    // Carries only the default-enabled flag, and only when firebaseApp.f() is
                    // true.
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.f()) {
                        subscriber.a(com.google.firebase.a_2.class, Runnable::run, event -> {
                            boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                            // Takes the class lock, so an event from another thread waits until b
                            // has been assigned below.
                            synchronized (b_2.class) {
                                ((b_2) b).c.a(enabled);
                                return;
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
                    }
                    b = new b_2(at.a(context, j.a(bundle)).i());
                }
            }
        }
        return b;
    }
}
