package com.welsalia.wifi.view.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.welsalia.wifi.sd.DeviceScanManager;
import com.welsalia.wifi.sd.DeviceScanResult;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.util.MapCacheManager;
import com.welsalia.wifi.view.MainApplication;
import com.welsalia.wifi.view.activity.MonitorDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class WifiRecevier extends BroadcastReceiver {

    public Context mContext;

    private static boolean isConnected;
    private NativeAd nativeAd;
    private NativeBannerAd nativeBannerAd;
    public ArrayList<IP_MAC> mDeviceList = new ArrayList<>();

    private DeviceScanManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            mContext = context;
            if (intent.getAction().equals("keeplive")) {
                Log.i("wifitest", "wifitest keeplive");
            } else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                //获取联网状态的NetWorkInfo对象
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED) && isConnected) {
                    Log.i("wifitest", "网络链接断开");
                    isConnected = false;
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED) && !isConnected) {
                    Log.i("wifitest", "网络链接成功");
                    isConnected = true;

                    mDeviceList.clear();
                    manager = new DeviceScanManager();
                    manager.startScan(context, new DeviceScanResult() {
                        @Override
                        public void deviceScanResult(IP_MAC result) {
                            if (!mDeviceList.contains(result)) {
                                mDeviceList.add(result);
                            }
                        }
                    });
                    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    // Recent platforms list only the caller's own tasks, and there may be none.
                    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                    if (!tasks.isEmpty()) {
                        ActivityManager.RunningTaskInfo task = tasks.get(0);
                        String shortClassName = task.topActivity.getShortClassName(); //类名
                        String className = task.topActivity.getClassName(); //完整类名
                        mPackageName = task.topActivity.getPackageName();
                        Log.i("wifitest", shortClassName + "," + className + "," + mPackageName);
                    }

                    if (MainApplication.getAppCount() == 0) {
                        Log.i("wifitest", "当前处于后台");
                        // Create an native ad request
                        nativeAd = new NativeAd(mContext, "YOUR_NATIVE_AD_PLACEMENT_ID");
                        nativeAd.setAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                                // Native ad finished downloading all assets
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Native ad failed to load
                                Log.i("wifitest", adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Native ad is loaded and ready to be displayed
                                Log.i("wifitest", "onAdLoaded");
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Native ad clicked
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Native ad impression
                            }
                        });

                        // Create an native banner ad request
                        nativeBannerAd = new NativeBannerAd(mContext, "YOUR_NATIVE_BANNER_AD_PLACEMENT_ID");
                        nativeBannerAd.setAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                                Log.e("wifitest", "Native ad finished downloading all assets.");
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("wifitest", "Native ad failed to load: " + adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d("wifitest", "Native ad is loaded and ready to be displayed!");
                                handler.removeCallbacks(runnable);
                                Intent dialogIntent = new Intent(mContext, MonitorDialogActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("deviceList", mDeviceList);
                                dialogIntent.putExtras(bundle);
                                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(dialogIntent);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.d("wifitest", "Native ad clicked!");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                Log.d("wifitest", "Nativebanner ad impression logged!");
                            }
                        });
                        MapCacheManager.getInstance().getMapCache().put("nativeBannerAd", nativeBannerAd);
                        MapCacheManager.getInstance().getMapCache().put("reportNativeAd", nativeAd);

                        handler.postDelayed(runnable, 6000);
                    } else {
                        Log.i("wifitest", "当前处于前台");
                    }
                }
                return;
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i("wifitest", "系统关闭wifi");
                }
                if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                    Log.i("wifitest", "系统开启wifi");
                }
            }
        } catch (Exception e) {
            Log.e("wifitest", "onReceive", e);
        }
    }

    String mPackageName;

    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!"com.android.settings".equals(mPackageName)) {
                Intent dialogIntent = new Intent(mContext, MonitorDialogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("deviceList", mDeviceList);
                dialogIntent.putExtras(bundle);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(dialogIntent);
            }
        }
    };
}
