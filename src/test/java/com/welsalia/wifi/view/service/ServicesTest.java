/*
 * Robolectric tests for the app's background services. A helper sends a system broadcast and
 * returns the service start it causes. That start intent then drives BgService through two start
 * commands on one instance. Other tests check LocalService's notification and repeating alarm,
 * MonitorService's rescheduled job and keeplive broadcast, and its MD5 helper. Every check reads
 * what Robolectric's shadows recorded on the shared application.
 */
package com.welsalia.wifi.view.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welsalia.wifi.R;
import com.welsalia.wifi.bean.TaskType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.welsalia.wifi.view.receiver.WifiRecevier;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * One application for the whole test class, so started services, broadcasts and system
     * services read in one step are the ones the code under test used.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a system broadcast to the app and returns the service start it caused. */
    private Intent broadcast(String action) {
        // Clearing first makes getNextStartedService return the start caused by this broadcast,
        // not one left over from an earlier call or test.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so it must be idled before any service start they make
        // is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bgServiceIsForegroundAndStartsThenStopsItsThreadOnScreenOffAndUnlock() {
        // Registers media info for the app's raw no_kill resource URI, so a Robolectric
        // MediaPlayer given that source can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.welsalia.wifi/" + R.raw.no_kill),
                new ShadowMediaPlayer.MediaInfo());
        Intent screenOff = broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(TaskType.SCREEN_OFF, screenOff.getSerializableExtra("task"));

        // Runs onCreate, then onStartCommand with the screen-off intent, flags 0 and start id 1.
        ServiceController<BgService> controller = Robolectric.buildService(BgService.class, screenOff).create().startCommand(0, 1);
        BgService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("WifiTest", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(service.thread);

        // The unlock broadcast is sent after the service exists, and its start intent is fed to
        // the same controller below.
        Intent unlock = broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(TaskType.USER_PRESENT, unlock.getSerializableExtra("task"));
        // Same service object, start id 2, so the null check sees the thread field set by the
        // first command.
        controller.withIntent(unlock).startCommand(0, 2);
        assertNull(service.thread);
    }

    @Test
    public void localServiceShowsItsNotificationAndRepeatsEveryMinute() {
        // Taken before the service is created, so it is a lower bound for when the alarm was set.
        long before = System.currentTimeMillis();
        LocalService service = Robolectric.buildService(LocalService.class).create().get();

        assertEquals("WifiTest", shadowOf(service).getLastForegroundNotification().getChannelId());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(60 * 1000, alarm.interval);
        // The trigger must be 10 s after the alarm was set: with before = 1000, the time must lie
        // between 11000 and the current time plus 10000.
        assertTrue(alarm.triggerAtTime >= before + 10000 && alarm.triggerAtTime <= System.currentTimeMillis() + 10000);
        // The alarm's PendingIntent must target LocalService itself, so the service restarts
        // itself every minute.
        assertEquals(LocalService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void monitorJobReschedulesItselfAndSendsKeepliveToWifiRecevier() {
        MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
        // Called with null parameters; false means the job reports no work still running.
        assertFalse(service.onStartJob(null));

        // Job id 1024 must be pending again, with a delay of at least one minute.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1024);
        assertEquals(60 * 1000, job.getMinLatencyMillis());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, since others may have been sent during setup.
        Intent keeplive = sent.get(sent.size() - 1);
        assertEquals("keeplive", keeplive.getAction());
        assertEquals(WifiRecevier.class.getName(), keeplive.getComponent().getClassName());
    }

    @Test
    public void getMD5GivesTheUpperCaseHexDigest() {
        // The well-known MD5 digest of "abc", in upper-case hex, 32 characters.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MonitorService.getMD5("abc"));
    }
}
