package com.welsalia.wifi.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 开机自启动监听器
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String BOOT_NOTIFY_ACTION = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("wifitest", "WifiTest收到开机广播");
    }
}
