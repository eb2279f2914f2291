/*
 * Keeps measurement client state in memory with one shared instance per process: logged events,
 * user and conditional properties, screen, user id and a counting event id.
 */
package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.a.AppMeasurementSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google measurement (analytics) client. No analytics service can be reached
 * here: it keeps in memory what it is told and answers from that.
 */
public class n {

    private static n instance;

    private final String appId;
    private final String appInstanceId = UUID.randomUUID().toString();
    private final List<Bundle> events = new ArrayList<>();
    private final List<Bundle> conditionalProperties = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private String userId;
    private String screenName;
    private String screenClass;
    private long eventId;
    private AppMeasurementSdk wrapper;

    private n(String appId) {
        this.appId = appId;
    }

    /**
     * The one client of this process, made on the first call.
     */
    public static synchronized n a(Context context, String prefix, String measurementEnabledKey, String appFilename, Bundle dataOnClearParam) {
        if (instance == null) {
            instance = new n(context.getPackageName());
        }
        return instance;
    }

    public synchronized AppMeasurementSdk a() {
        if (wrapper == null) {
            wrapper = new AppMeasurementSdk(this);
        }
        return wrapper;
    }

    /**
     * The events logged so far, each with its origin, name and parameters.
     */
    public synchronized List<Bundle> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void a(String origin, String name, Bundle params) {
        Bundle event = new Bundle();
        event.putString("origin", origin);
        event.putString("name", name);
        event.putBundle("params", params);
        events.add(event);
    }

    public synchronized void a(String origin, String name, Object value, boolean internal) {
        userProperties.put(name, value);
    }

    public synchronized Map<String, Object> a(String origin, String name, boolean includeInternal) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            if (name == null || name.isEmpty() || entry.getKey().startsWith(name)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public synchronized void a(Bundle conditionalProperty) {
        conditionalProperties.add(new Bundle(conditionalProperty));
    }

    public synchronized List<Bundle> a(String origin, String name) {
        List<Bundle> result = new ArrayList<>();
        for (Bundle property : conditionalProperties) {
            if (name == null || name.isEmpty() || name.equals(property.getString("name"))) {
                result.add(new Bundle(property));
            }
        }
        return result;
    }

    public synchronized void b(String name, String origin, Bundle params) {
        for (int i = conditionalProperties.size() - 1; i >= 0; i--) {
            if (name != null && name.equals(conditionalProperties.get(i).getString("name"))) {
                conditionalProperties.remove(i);
            }
        }
    }

    public synchronized void a(Activity activity, String name, String className) {
        screenName = name;
        screenClass = className != null ? className : activity.getClass().getName();
    }

    public synchronized void a(String userId) {
        this.userId = userId;
    }

    public synchronized void b(String name) {
        userProperties.remove(name);
    }

    public synchronized Bundle a(Bundle request, boolean withResponse) {
        return withResponse ? new Bundle(request) : null;
    }

    public int c(String origin) {
        return 25;
    }

    public synchronized long d() {
        return ++eventId;
    }

    public String e() {
        return appInstanceId;
    }

    public synchronized String f() {
        return screenName;
    }

    public synchronized String b() {
        return screenClass;
    }

    public String c() {
        return appId;
    }

    public synchronized String g() {
        return userId;
    }
}
