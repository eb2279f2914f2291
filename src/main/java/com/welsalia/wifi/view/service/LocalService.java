package com.welsalia.wifi.view.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welsalia.wifi.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class LocalService extends Service {
    private NotificationManager mNM;
    private AlarmManager alarm;

    private int NOTIFICATION = R.string.local_service_started;

    public class LocalBinder extends Binder {
        LocalService getService() {
            return LocalService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    private static WeakReference<LocalService> serviceCache;

    private static LocalService serviceCache() {
        if (serviceCache == null) {
            return null;
        }
        return serviceCache.get();
    }

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        alarm = (AlarmManager) getSystemService(ALARM_SERVICE);


        serviceCache = new WeakReference<LocalService>(this);

        showNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        serviceCache = null;

        Log.i("wifitest", "Local Service onDestroy");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, LocalService.class));
            } else {
                startService(new Intent(this, LocalService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("wifitest", "Received start id " + startId + ": " + intent);
        if (serviceCache() == null) {
            showNotification();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_name), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("WifiTest");
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.app_name));
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("WifiTest")
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(true)
                .setColor(Color.WHITE)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_MIN);

        Notification notification = builder.build();
        startForeground(getClass().hashCode(), notification);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 10);
        PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, LocalService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        int type = AlarmManager.RTC_WAKEUP;
        long intervalMillis = 1000 * 60;
        alarm.setRepeating(type, calendar.getTimeInMillis(), intervalMillis, pi);
    }
}
