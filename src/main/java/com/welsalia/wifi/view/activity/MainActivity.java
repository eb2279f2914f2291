/*
 * Main screen that looks for devices on the local network and lists them with a progress ring, a
 * device count and an ad banner. A scan is started in onCreate and again from the scan button.
 * Each result is added to mDeviceList without duplicates and shown through DeviceScanAdapter. The
 * count reaches the screen through the handler as a type-1 message. A background thread posts
 * type-0 messages that advance the progress bar. The isScanDevice flag is set when a scan starts
 * and cleared when the bar reports completion, and it blocks the button from starting a second
 * scan in the meantime.
 */
package com.welsalia.wifi.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAd;
import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.DeviceScanManager;
import com.welsalia.wifi.sd.DeviceScanResult;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.util.NetworkUtil;
import com.welsalia.wifi.util.ToastUtils;
import com.welsalia.wifi.view.NiceProgressBar;
import com.welsalia.wifi.view.adapter.DeviceScanAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    private ActionBar toolbar;
    private TextView deviceCount;// 设备数目
    /**
     * Shared by the adapter and both scan callbacks; it is seeded in onCreate with this phone's
     * own entry.
     */
    private List<IP_MAC> mDeviceList = new ArrayList<IP_MAC>();
    private DeviceScanAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private com.facebook.ads.AdView adViewBanner;

    // 搜索路由器设备
    private DeviceScanManager manager;
    /**
     * True from the start of a scan until the progress bar's completion callback clears it; while
     * true, the scan button only shows a toast.
     */
    private boolean isScanDevice = false;
    /**
     * Holds only the most recently started progress thread, so onDestroy can interrupt that one.
     */
    private Thread progressThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        adViewBanner = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adViewBanner);

        adViewBanner.setAdListener(new AdListener() {


            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                Log.i("facebook", adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        toolbar = getSupportActionBar();
        toolbar.setElevation(0.0F);

        progressbar1 = findViewById(R.id.progressbar1);
        deviceCount = findViewById(R.id.device_count);
        wifiImage = findViewById(R.id.wifi_logo);
        ssidText = findViewById(R.id.ssid);
        // isWifiEnabled is true only when the radio is on and the Wi-Fi network is connected;
        // otherwise a fixed not-connected string is shown in place of the SSID.
        ssidText.setText(isWifiEnabled() ? getConnectWifiSsid() : getResources().getString(R.string.wifi_no_connect));
        // set progressbar 基础样式
        NiceProgressBar progressBar = progressbar1.setTextMax(100).showWithPercent(true)
                .setProgressBarListener(new NiceProgressBar.ProgressBarListener() {
                    @Override
                    public void onProgressBarStart() {
                        // Each new progress run restarts the sweep value at 0.
                        progressbar1.setmSweepAnglePer(0.0f);
                    }

                    @Override
                    public void onProgressBarComplete() {
                        // Completion is the only place the flag is cleared, which re-enables the
                        // scan button.
                        isScanDevice=false;
                        Log.i("wifi-test", "扫描完成");
                    }
                });
        progressBar.show();
        startProgress();

        manager = new DeviceScanManager();
        isScanDevice = true;
        manager.startScan(getApplicationContext(), new DeviceScanResult() {
            @Override
            public void deviceScanResult(IP_MAC result) {
                // Duplicates are detected with List.contains, so they depend on IP_MAC equality; a
                // repeated result changes neither the list nor the count.
                if (!mDeviceList.contains(result)) {
                    mDeviceList.add(result);
                    mAdapter.notifyDataSetChanged();
                    Log.i("wifi-test", getString(R.string.title_activity_device_scan)
                            + Integer.toString(mDeviceList.size()));
                    mAdapter.notifyDataSetChanged();
                    // A type-1 message carries the new list size; the handler turns it into the
                    // count text, e.g. 3 becomes "3 " followed by the count string.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = mDeviceList.size();
                    //发送到消息池中
                    handler.sendMessage(msg);
                    // Each newly found device replays the short slide of the Wi-Fi logo.
                    initTranslateData(wifiImage);
                }
            }
        });
        wifiScan = findViewById(R.id.wifi_btn);
        wifiScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rescan empties the whole list, refreshes the adapter and restarts the bar and
                // the progress thread before calling startScan on the same manager again.
                if (!isScanDevice) {
                    mDeviceList.clear();
                    mAdapter.notifyDataSetChanged();
                    progressbar1.setmSweepAnglePer(1.0f);
                    progressbar1.show();
                    deviceCount.setText(getResources().getString(R.string.scan_wifi_now));
                    startProgress();
                    manager.startScan(getApplicationContext(), new DeviceScanResult() {
                        @Override
                        public void deviceScanResult(IP_MAC result) {
                            if (!mDeviceList.contains(result)) {
                                mDeviceList.add(result);
                                mAdapter.notifyDataSetChanged();
                                Log.i("wifi-test", getString(R.string.title_activity_device_scan)
                                        + Integer.toString(mDeviceList.size()));
                                mAdapter.notifyDataSetChanged();
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = mDeviceList.size();
                                //发送到消息池中
                                handler.sendMessage(msg);

                                initTranslateData(wifiImage);
                            }
                        }
                    });
                    // The flag is set after startScan has been called, and completion clears it
                    // again.
                    isScanDevice = true;
                } else {
                    ToastUtils.showTextToast(getApplicationContext(), getResources().getString(R.string.scan_wifi_tip));
                }
            }
        });

        fab = findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, WifiTestActivity.class);
                startActivity(intent);
            }
        });

        // Local IP and gateway IP are given to the adapter together with the list.
        String localIp = NetworkUtil.getLocalIp();
        String gatewayIp = NetworkUtil.getGateWayIp(this);
        String localMac = NetworkUtil.getLocalMac(this);

        //初始化手机ip,mac
        IP_MAC thisDevice = new IP_MAC(localIp, localMac);

        // This phone's entry takes its manufacturer and model from Build rather than from a scan
        // result.
        thisDevice.mManufacture = Build.MANUFACTURER;
        thisDevice.mDeviceName = Build.MODEL;

        mDeviceList.add(thisDevice);
        mRecyclerView = findViewById(R.id.device_recycleview);
        mAdapter = new DeviceScanAdapter(MainActivity.this, mDeviceList, localIp, gatewayIp);
        // This local variable shadows the manager field for the rest of onCreate; the field still
        // holds the DeviceScanManager that onDestroy stops.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //dy>0表示向下滑动，dy<0表示向上滑动；
                if (dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button comes back once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    fab.show();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, and the scan and the progress thread are
        // stopped after it.
        if (adViewBanner != null) {
            adViewBanner.destroy();
        }

        super.onDestroy();

        // Stops the device scan started in onCreate or by the scan button, and the progress run.
        if (manager != null) {
            manager.stopScan();//停止扫描
        }
        // Interrupting the thread wakes its sleep, and the catch block then returns, so no further
        // progress messages are posted.
        if (progressThread != null) {
            progressThread.interrupt();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent = null;
        // Every branch falls through to the super call below; exitApp finishes the activity and
        // then ends the process with System.exit(0).
        switch (item.getItemId()) {
            case R.id.exitApp:
                finish();
                System.gc();
                System.exit(0);
                break;
            case R.id.action_config:
                intent = new Intent();
                intent.setClass(this, WifiTestCfg.class);
                startActivity(intent);
                break;
            case R.id.router:
                intent = new Intent();
                intent.setClass(this, WifiTestActivity.class);
                startActivity(intent);
                break;
            case R.id.action_about:
                // Shows a fixed dialog that describes the test setup the app expects on the access
                // points.
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(MainActivity.this);
                b.setTitle("关于WifiTest说明");
                String str = "WifiTest可用作手机终端无线路由器的兼容性测试！\n" +
                        "此程序需要所有AP的SSID前加上'Comp'作为标示，并将认证加密为WPA统一为：123456789；WEP共享密钥为：12345 \n" +
                        "此程序由王小明个人开发，如喜欢请联系：contact@mail.example";
                b.setMessage(str);
                b.show();
                break;
        }

        // The super result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);

    }

    ImageView wifiImage;
    TextView ssidText;
    Button allDevice;
    FloatingActionButton fab;
    NiceProgressBar progressbar1;
    Button wifiTest;
    Button wifiScan;


    /**
     * 获取当前连接wifi的ssid
     *
     * @return 当前连接wifi的ssid
     */
    private String getConnectWifiSsid() {
        // WifiInfo.getSSID returns the name wrapped in double quotes when it decodes as UTF-8, and
        // it is returned here unchanged.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        Log.d("SSID", wifiInfo.getSSID());
        return wifiInfo.getSSID();
    }


    /**
     * Created while the activity is built on the main thread, so it runs there; type 0 moves the
     * progress bar and type 1 updates the device count.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.i("wifi-test", "i=" + msg.obj);
                    // The step index from startProgress, between 1 and 361, is passed to the bar
                    // as a float.
                    progressbar1.setmSweepAnglePer(((Integer) msg.obj) * 1f);
                    break;
                case 1:
                    Log.i("wifi-test", "i=" + msg.obj);
                    String wifiFindInfo=" "+ getResources().getString(R.string.wifi_count_info);
                    deviceCount.setText(msg.obj + wifiFindInfo);
                    break;
            }

        }
    };

    /**
     * 模拟滑动进度条的进行逻辑
     */
    public void startProgress() {
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 361 steps with a 40 ms sleep before each post take about 14.4 s; each step sends
                // its own index as a type-0 message.
                for (int i = 1; i <= 361; i++) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        // onDestroy stops the run
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = i;
                    //发送到消息池中
                    handler.sendMessage(msg);

                }
            }
        });
        progressThread.start();
    }

    private void initTranslateData(View v) {
        //平移动画y从20移动到0
        TranslateAnimation translate = new TranslateAnimation(0, 0, 20, 0);
        translate.setDuration(1000);
        v.startAnimation(translate);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 返回当前的wifi连接状态
     *
     * @return true连接上wifi, 否则false
     */
    public boolean isWifiEnabled() {
        Context context = getApplicationContext();
        // The application context is checked before any system service is requested, and a null
        // one ends in a NullPointerException.
        if (null == context) {
            throw new NullPointerException("Global context is null");
        } else {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // If the radio is not enabled, the connectivity check is skipped and false is returned
            // at once.
            boolean result = (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
            if (result) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // With the radio on, the result becomes whether the Wi-Fi network is actually
                // connected, so enabled but not joined gives false.
                result = info.isConnected();
            }
            return result;
        }
    }
}
