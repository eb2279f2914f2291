/*
 * Checks what MainApplication does once Robolectric has created it: the two services it starts and
 * their order, the monitor job it schedules, its count of started activities, and the analytics
 * event sendEvent logs with its category, action and label.
 */
package com.welsalia.wifi.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startingTheAppStartsBothServicesAndSchedulesTheMonitorJob() {
        Context app = RuntimeEnvironment.getApplication();
        // The assertions depend on start order: LocalService first, BgService second.
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        assertEquals("com.welsalia.wifi.view.service.LocalService", started.get(0).getComponent().getClassName());
        assertEquals("com.welsalia.wifi.view.service.BgService", started.get(1).getComponent().getClassName());

        // Job id 1024; a max execution delay of 0 is JobInfo's value when no deadline was set.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1024);
        assertEquals("com.welsalia.wifi.view.service.MonitorService", job.getService().getClassName());
        assertEquals(0, job.getMaxExecutionDelayMillis());
    }

    @Test
    public void appCountFollowsAnActivityStartedAndStopped() {
        // The count starts at 0 in this test, rises to 1 when an activity is started and falls
        // back to 0 when it is stopped.
        assertEquals(0, MainApplication.getAppCount());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(1, MainApplication.getAppCount());
        activity.resume().pause().stop();
        assertEquals(0, MainApplication.getAppCount());
    }

    @Test
    public void sendEventLogsTheCategoryWithActionAndLabel() {
        MainApplication.sendEvent("monitor", "click", "logo");

        // The last logged event is the one sendEvent just wrote: origin "app", the category as its
        // name, action and label inside params.
        List<Bundle> events = n.a(RuntimeEnvironment.getApplication(), null, null, null, null).getEvents();
        Bundle event = events.get(events.size() - 1);
        assertEquals("app", event.getString("origin"));
        assertEquals("monitor", event.getString("name"));
        assertEquals("click", event.getBundle("params").getString("action"));
        assertEquals("logo", event.getBundle("params").getString("label"));
    }
}
