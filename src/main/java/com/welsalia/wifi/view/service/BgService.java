package com.welsalia.wifi.view.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welsalia.wifi.R;
import com.welsalia.wifi.bean.TaskType;
import com.welsalia.wifi.view.MainApplication;

public class BgService extends Service {

    private static MediaPlayer mMediaPlayer;
    boolean isRuning = false;
    Thread thread;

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
                .setAutoCancel(false)
                .setOngoing(true)
                .setColor(Color.WHITE)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_MIN);

        Notification notification = builder.build();
        startForeground(getClass().hashCode(), notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mMediaPlayer = MediaPlayer.create(MainApplication.getInstance(), R.raw.no_kill);
        mMediaPlayer.setLooping(true);

        showNotification();

        isRuning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("wifitest","BgService onDestroy");

        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        stopPlaySong();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), BgService.class));
        } else {
            startService(new Intent(getApplicationContext(), BgService.class));
        }
    }

    private void startPlaySong() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(MainApplication.getInstance(), R.raw.no_kill);
            mMediaPlayer.setLooping(true);
        }
        mMediaPlayer.start();
    }

    private void stopPlaySong() {
        if (mMediaPlayer != null) {
            isRuning = false;
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;

            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarts (sticky or from onDestroy) carry no task
        Bundle extras = intent != null ? intent.getExtras() : null;
        TaskType taskType = extras != null ? (TaskType) extras.get("task") : null;
        if (taskType == null) {
            return START_STICKY;
        }
        switch (taskType) {
            case USER_PRESENT:
                if (thread != null) {
                    thread.interrupt();
                    stopPlaySong();
                    thread = null;
                }
                break;
            case CHECK_PLAYSTATUS:
                stopPlaySong();
                if (thread == null) {
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("wifitest", "start play");
                            Log.i("wifitest", "stop play");
                        }
                    });
                    thread.start();
                } else {
                    Log.i("wifitest", "Thread is not null");
                }
                break;
            case SCREEN_OFF:
                if (thread == null) {
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("wifitest", "start play");
                            Log.i("wifitest", "stop play");
                        }
                    });
                    thread.start();
                } else {
                    Log.i("wifitest", "SCREEN_OFF Thread is not null");
                }
                break;

        }

        return START_STICKY;
    }
}
