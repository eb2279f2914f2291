package com.welsalia.wifi.view.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welsalia.wifi.R;
import com.welsalia.wifi.view.receiver.WifiRecevier;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MonitorService extends JobService {

    static Thread keepLiveThread;

    boolean isrun = true;

    private void doService() {

        JobScheduler jobScheduler = ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE));
        JobInfo.Builder builder = new JobInfo.Builder(1024, new ComponentName(this, MonitorService.class));

        builder.setMinimumLatency(TimeUnit.SECONDS.toMillis(60));
        builder.setOverrideDeadline(TimeUnit.SECONDS.toMillis(60));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        builder.setBackoffCriteria(TimeUnit.SECONDS.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR);
        builder.setRequiresCharging(false);
        builder.setPersisted(true);

        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("wifitest", "onStartJob ");

        doJob();

        doService();

        Intent intent = new Intent(this, WifiRecevier.class);
        intent.setAction("keeplive");
        this.getApplication().sendBroadcast(intent);

        return false;
    }

    /**
     * Called by the system to notify a Job that it is no longer being executed.
     *
     * @param params Parameters specifying info about this job, including the service affiliated with it
     *               as well as any extras bundle provided by the component that scheduled the Job.
     * @return True to indicate to the JobManager whether you'd like to reschedule this job based on the retry criteria provided
     * at job creation-time; or false to end the job entirely.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("wifitest", "onStopJob");
        return false;
    }

    private void doJob() {
        Log.i("wifitest", "执行一次后台服务");
    }

    public boolean isServiceRunning(Context context, String ServiceName) {
        ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        boolean isRunning = false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = myManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appInfo : appProcesses) {
            System.out.println(appInfo.processName);

            if (appInfo.processName.equals(ServiceName))
                isRunning = true;
        }
        return isRunning;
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
                .setAutoCancel(false)
                .setOngoing(true)
                .setColor(Color.WHITE)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPriority(NotificationCompat.PRIORITY_MIN);

        Notification notification = builder.build();
        notificationManager.notify(getClass().hashCode(), notification);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int byt = bytes[i];
            if (byt < 0) byt += 256;
            if (byt < 16) sb.append("0");
            sb.append(Integer.toHexString(byt));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 把字符串转化为md5
     *
     * @return 返回转化成的32位字符串，若转化出错则返回“”
     */
    public static String getMD5(String in) {
        try {
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(in.getBytes());
            // 获得摘要
            byte[] md = mdInst.digest();
            return bytesToHex(md);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
