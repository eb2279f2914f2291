/*
 * Shows the devices found on the current Wi-Fi network as a list and as points on a radar view,
 * and shows ads around that result. onCreate reads a device list from the launching Intent, draws
 * radar points for it, and picks where the native ad comes from. When two or fewer devices were
 * passed in, it starts a DeviceScanManager scan. Each new device is added to the shared
 * mDeviceList, the adapter is notified, and a what=1 message goes to the handler to update the
 * count and radar. startProgress runs a timer thread whose end clears isScanDevice, which lets the
 * floating button start another scan. Back and Up show a loaded interstitial first, and dismissing
 * it finishes with result 101.
 */
package com.welsalia.wifi.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.DeviceScanManager;
import com.welsalia.wifi.sd.DeviceScanResult;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.util.MapCacheManager;
import com.welsalia.wifi.util.NetworkUtil;
import com.welsalia.wifi.util.ToastUtils;
import com.welsalia.wifi.view.NiceProgressBar;
import com.welsalia.wifi.view.RadarView;
import com.welsalia.wifi.view.adapter.DeviceScanAdapter;

import java.util.ArrayList;
import java.util.List;

public class DeviceScanActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private DeviceScanAdapter mAdapter;
    /**
     * Starts empty but onCreate replaces it with the Intent's list. That same object is handed to
     * DeviceScanAdapter, so add and clear here change what the adapter shows once it is notified.
     */
    private List<IP_MAC> mDeviceList = new ArrayList<>();
    NiceProgressBar progressbar1;     //四色圆环进度控件
    Button allDevice;
    Button wifiTest;
    Button wifiScan;
    ImageView wifiImage;
    FloatingActionButton fab;
    TextView ssidText;                   //包含SSID信息
    private RadarView mRadarView;           //雷达控件


    private LinearLayout adView;

    private AdView adViewBanner;//  Banner类型广告

    private InterstitialAd interstitialAd;      //  插屏类型广告
    private LinearLayout nativeAdContainer;
    private NativeAd nativeAd;
    ProgressBar progressBar;
    AnimationDrawable animationDrawable;
    /**
     * Set true when a scan starts, in onCreate or from the floating button. Only the progress
     * thread sets it back to false, after its ticks run out; the scan manager never does. While
     * true, the button only shows a toast.
     */
    private boolean isScanDevice = false;
    /**
     * Holds the latest thread from startProgress. Each call replaces it, and onDestroy interrupts
     * whichever thread it holds then.
     */
    private Thread progressThread;
    ImageView imageView;
    ImageView bgImageView;
    boolean isShowInterstitialAd = true;    //显示插屏广告
    /**
     * Becomes null when the Intent has no "fromActivity" extra, which is why every contains()
     * check on it is guarded by a null test.
     */
    private String fromActivity = "";   //跳转到本Activity的Activity名
    private TextView deviceCount;
    private ActionBar toolbar;

    /**
     * 处理扫描线程的线程消息
     */
    Handler handler = new Handler(){
        // Created with no Looper argument during construction, so it is bound to the main thread.
        // Messages posted from the progress thread are therefore handled where views may be
        // touched.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what=1 carries the device count as a boxed Integer in obj: obj 5 gives the text "5 "
            // followed by the count label, and adds one radar point. what=0 carries a progress
            // tick from startProgress and falls through with no effect here.
            switch (msg.what){
                case 1:
                    //更新设备数量和雷达点
                    deviceCount.setText(msg.obj+" "+getResources().getString(R.string.wifi_count_info));
                    mRadarView.addPoint();
                    break;
                case 0:
                    break;
            }

        }
    };

    /**
     * 获取连接的Wifi的SSID信息
     * @return 返回连接wifi的SSID
     */
    private String getConnectWifiSsid(){
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.d("wifiInfo",wifiInfo.toString());
        Log.d("SSID",wifiInfo.getSSID());
        // The SSID is returned exactly as WifiInfo reports it and put straight into ssidText, with
        // no trimming.
        return wifiInfo.getSSID();
    }

    /**
     * Binds a loaded native ad to a new ad_search_style layout. Each call appends another inflated
     * layout and another AdChoicesView to their containers instead of replacing the earlier ones.
     */
    private void inflateAd(NativeAd nativeAd) {
        // Drops the ad's previous view binding before registerViewForInteraction binds it to the
        // new layout.
        if (nativeAd.isAdLoaded())
            nativeAd.unregisterView();
        nativeAdContainer = findViewById(R.id.native_search_ad_container);
        adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ad_search_style,
                nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        ImageView adIcon = adView.findViewById(R.id.native_ad_icon);
        TextView adTitle = adView.findViewById(R.id.native_ad_title);
        MediaView adMedia = adView.findViewById(R.id.native_ad_media);
        Button adCallAction = adView.findViewById(R.id.native_ad_call_to_action);

        adTitle.setText(nativeAd.getAdvertiserName());
        adCallAction.setText(nativeAd.getAdCallToAction());

        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        // The icon is not in the clickable list; it is only passed as the icon view below.
        clickableViews.add(adTitle);
        clickableViews.add(adCallAction);
        clickableViews.add(adMedia);

        // Registering a touch the native ad.
        nativeAd.registerViewForInteraction(
                adView, adMedia, adIcon, clickableViews);

        // Once an ad is shown, the background image, spinner, animation image and radar are hidden
        // so the ad takes their place.
        bgImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        mRadarView.setVisibility(View.GONE);
    }

    /**
     * 启动逐渐移动的动画
     * @param view
     */
    private void initTranslateData(View view)
    {
        // Arguments are fromX, toX, fromY, toY in pixels: the view starts 10 px lower and slides
        // back to its place over 1000 ms. Each new device found restarts it on wifiImage.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,10,0);
        translateAnimation.setDuration(1000);
        view.startAnimation(translateAnimation);
        // The listener is attached after the animation has started, and all of its callbacks are
        // empty.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
     * 创建原生广告并设置加载监听
     */
    private void loadNativeAd() {
        Log.i("wifitest","原生广告为空");
        // Each call creates a new NativeAd. The listener's onAdLoaded reads the field nativeAd, so
        // it inflates whatever ad the field holds at that moment.
        nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.i("wifitest",adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                inflateAd(nativeAd);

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
    }

    private void showNativeAd(){
        // Prefers the ad stored under "reportNativeAd" in the shared MapCacheManager map, and
        // falls back to a new ad when that entry is missing or invalidated.
        nativeAd = (NativeAd) MapCacheManager.getInstance().getMapCache().get("reportNativeAd");
        //广告不为空且有效
        if(nativeAd!=null && !nativeAd.isAdInvalidated()){
            Log.i("wifitest","从缓存中获取广告");
            inflateAd(nativeAd);
        }else {
            Log.i("wifitest","原生广告为空");
            nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");
            nativeAd.setAdListener(new NativeAdListener() {
                // 数据加载错误后，触发本方法
                @Override
                public void onError(Ad ad, AdError error) {
                    // Native ad failed to load
                    Log.i("wifitest",error.getErrorMessage());
                }
                // 广告加载完毕触发本方法，否则nativeAd的isAdLoaded()方法返回false
                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    inflateAd(nativeAd);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
        }

    }

    /**
     * 判断 Wifi 是否开启
     *
     * @return
     */
    public boolean isWifiEnabled() {
        // Returns true only when the Wi-Fi radio state is ENABLED and the TYPE_WIFI network info
        // also reports connected. A radio that is on but not joined to a network gives false.
        Context context = getApplicationContext();
        if (context == null)
            throw new NullPointerException("Global context is null");

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        int wifiState = wifiManager.getWifiState();

        boolean available = (wifiState == WifiManager.WIFI_STATE_ENABLED);
        if (available) {
            ConnectivityManager connManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiNetInfo.isConnected();
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_scan);

        bgImageView= findViewById(R.id.wifi_test_bg);

        progressBar = findViewById(R.id.progressAd);
        progressBar.setVisibility(View.GONE);
        imageView = findViewById(R.id.animation_mac);
        imageView.setVisibility(View.GONE);

        //自定义雷达控件
        mRadarView = findViewById(R.id.radar_view);
        mRadarView.setSearching(true);      //开启雷达
        // The Intent must carry a "deviceList" extra, because size() is called on it next. The
        // loop adds size+1 points: a list of 3 devices gives 4 radar points.
        mDeviceList = getIntent().getParcelableArrayListExtra("deviceList");
        //通过Intent启动设备管理列表并显示
        for (int i=0;i<mDeviceList.size()+1;i++)
            mRadarView.addPoint();

        fromActivity = getIntent().getStringExtra("fromActivity");
        isShowInterstitialAd = getIntent().getBooleanExtra("isShowInterstitialAd",true);

        // The two outcomes differ: a load error sets RESULT_OK without finishing, while a
        // dismissal sets result 101 and finishes. Dismissal is therefore the only way out once the
        // ad has been shown.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
                setResult(RESULT_OK);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                //Interstitial ad impression - logged
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                //Interstitial ad is showned
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                setResult(101);
                finish();
                //Interstitial ad dismissed
            }
        });

        // Callers whose name contains "MonitorDialogActivity" or "MainActivity" reuse the cached
        // "reportNativeAd" if it is still valid. Any other caller, or a missing extra, always gets
        // a fresh ad. Matching is by substring, not by exact class.
        if (fromActivity != null
                ) {
            if (fromActivity.contains("MonitorDialogActivity")){
                Log.i("wifitest","MonitorDialogActivity");
                nativeAd = (NativeAd) MapCacheManager.getInstance().getMapCache().get("reportNativeAd");
                //广告被释放，或者为空重新获取
                if(nativeAd==null || nativeAd.isAdInvalidated()) {
                    loadNativeAd();
                }else {
                    inflateAd(nativeAd);
                }
            }
            else if(!fromActivity.contains("MainActivity")) {
                loadNativeAd();
            }else {
                //如果是MainActivity
                Log.i("wifitest", "from MainActivity");
                nativeAd = (NativeAd) MapCacheManager.getInstance().getMapCache().get("reportNativeAd");
                //广告被释放，或者为空重新获取
                if (nativeAd == null || nativeAd.isAdInvalidated()) {
                    loadNativeAd();
                } else {
                    inflateAd(nativeAd);
                }
            }
        }else {
            loadNativeAd();
        }

        toolbar = getSupportActionBar();
        toolbar.setElevation(0);
        //返回按钮
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressbar1 = findViewById(R.id.progressbar1);
        deviceCount = findViewById(R.id.device_count);

        wifiImage = findViewById(R.id.wifi_logo);
        wifiImage.setVisibility(View.VISIBLE);

        ssidText = findViewById(R.id.ssid);
        // The SSID is shown only if isWifiEnabled passes, that is, Wi-Fi is on and connected;
        // otherwise the no-connection message is shown.
        if (isWifiEnabled())
            ssidText.setText(getConnectWifiSsid());
        else
            ssidText.setText(getResources().getString(R.string.wifi_no_connect));

        // Created before the branch so the floating button and onDestroy can use it even when no
        // scan starts here.
        manager = new DeviceScanManager();
        //如果已知的设备列表小于等于2，执行设备扫描
        if (mDeviceList.size()<=2){
        startProgress();    //执行进度条更新线程
        isScanDevice = true;
        manager.startScan(getApplicationContext(),new DeviceScanResult(){
            @Override
            public void deviceScanResult(IP_MAC ip_mac) {
                // contains() compares with IP_MAC.equals, so a device reported twice is added once
                // and produces a single count update.
                if (!mDeviceList.contains(ip_mac)) {
                    mDeviceList.add(ip_mac);
                    mAdapter.notifyDataSetChanged();
                    Log.i("wifi-test",getString(R.string.title_activity_device_scan)+Integer.toString(mDeviceList.size()));
                    mAdapter.notifyDataSetChanged();
                    Message msg = new Message();
                    msg.what = 1;
                    // The count after this add, boxed now, so a later list change doesn't alter
                    // the number this message shows.
                    msg.obj = mDeviceList.size();
                    handler.sendMessage(msg);
                    initTranslateData(wifiImage);
                }
            }
        });
        }
        else {
            //直接显示已知设备数量
            Message msg = new Message();
            msg.what = 1;
            msg.obj = mDeviceList.size();
            handler.sendMessage(msg);
        }

        fab = findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否已经执行扫描
                if (!isScanDevice) {
                    //设备列表清空，雷达点清空，设备列表view清空
                    mDeviceList.clear();
                    mRadarView.clearPoint();
                    mAdapter.notifyDataSetChanged();
                    deviceCount.setText(getResources().getString(R.string.scan_wifi_now));
                    //执行进度条逐渐累加信息
                    startProgress();
                    manager.startScan(getApplicationContext(), new DeviceScanResult() {
                        @Override
                        public void deviceScanResult(IP_MAC ip_mac) {
                            if (!mDeviceList.contains(ip_mac)) {
                                mDeviceList.add(ip_mac);
                                mAdapter.notifyDataSetChanged();
                                Log.i("wifi-test", getString(R.string.title_activity_device_scan) + Integer.toString(mDeviceList.size()));
                                mAdapter.notifyDataSetChanged();
                                //设备扫描结果发送给界面处理
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = mDeviceList.size();
                                handler.sendMessage(msg);
                                initTranslateData(wifiImage);
                            }
                        }
                    });
                    // Set after startScan returns, so a second tap before the timer ends only gets
                    // the toast.
                    isScanDevice = true;
                }else {
                    ToastUtils.showTextToast(getApplicationContext(),getResources().getString(R.string.scan_wifi_tip));
                }
            }
        });
        // The handset's own IP and MAC, labeled with the build manufacturer and model, are
        // appended after whatever the list already holds. The local and gateway IPs are also
        // passed to the adapter.
        String ip = NetworkUtil.getLocalIp();
        String gatewayIp = NetworkUtil.getGateWayIp(this);
        String mac = NetworkUtil.getLocalMac(this);
        IP_MAC ipmac = new IP_MAC(ip, mac);
        ipmac.mManufacture = Build.MANUFACTURER;
        ipmac.mDeviceName = Build.MODEL;
        //增加手持设备的信息
        mDeviceList.add(ipmac);
        mRecyclerView = findViewById(R.id.device_recycleview);
        mAdapter = new DeviceScanAdapter(this, mDeviceList,ip,gatewayIp);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The button reappears only when scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    // 显示
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 隐藏
                if (dy > 0|| (dy < 0 && fab.isShown()))
                    fab.hide();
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
        // Destroyed only if a banner was ever assigned to this field.
        if (adViewBanner != null) {
            adViewBanner.destroy();
        }
        super.onDestroy();

        // Stops the scan manager and the progress run once the activity is torn down, so results
        // no longer arrive for this screen.
        if (manager!=null){
            manager.stopScan();
        }
        if (progressThread != null) {
            progressThread.interrupt();
        }
    }

    /**
     * Shared by onCreate, the floating button and onDestroy; it is null until onCreate reaches the
     * scan setup.
     */
    private DeviceScanManager manager;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK)
        {
            // If the interstitial is loaded, it is shown and the activity stays open; its
            // dismissal callback finishes with 101. Otherwise the activity finishes here, and when
            // opened from MonitorDialogActivity it first starts MainActivity as the root of a
            // cleared task.
            if(interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }else {
                if (fromActivity != null && fromActivity.contains("MonitorDialogActivity")) {
                    Log.i("fromActivity", fromActivity);
                    Intent intent=new Intent(getApplicationContext(), MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so
                    // MainActivity becomes the only screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//可实现回到首页的activity
                    startActivity(intent);
                }else {
                    setResult(101);
                }
                finish();
            }
        }
        // Back is handled here; every other key gets the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        if (item.getItemId() == R.id.exitApp){
            // finish() alone would only close this screen; System.exit(0) then ends the whole
            // process.
            finish();
            System.gc();
            System.exit(0);
        }
        else if (item.getItemId()==R.id.router){
            Intent intent=new Intent();
            intent.setClass(this,WifiTestActivity.class);
            startActivity(intent);
        }else if (item.getItemId() == R.id.action_config){

            Intent intent = new Intent();
            intent.setClass(this, WifiTestCfg.class);
            startActivity(intent);
        }else if (item.getItemId() == R.id.action_about){
            Intent intent = new Intent();
            intent.setClass(this, AboutActivity.class);
            startActivity(intent);
        }




        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Same choice as the back key, except that the MonitorDialogActivity branch does not call
        // finish() here and relies on the cleared task. The default Up result is still returned
        // afterward.
        if(interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }else {
            if (fromActivity != null && fromActivity.contains("MonitorDialogActivity")) {
                Log.i("fromActivity", fromActivity);
                Intent intent=new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//可实现回到首页的activity
                startActivity(intent);
            }else {
                setResult(101);
                finish();
            }
        }
        return super.onSupportNavigateUp();
    }

    /**
     * 启动进度条的进度
     */
    public void startProgress(){
        // A new thread is created on each call.
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 361 ticks of 40 ms each give about 14.4 s before isScanDevice is cleared. An
                // interrupt returns early and leaves the flag as it was.
                for (int i=1;i<=361;i++){
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        // onDestroy stops the run
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    // obj carries the tick number, 1 to 361, but the handler takes no action for
                    // what=0.
                    msg.obj = i;
                    handler.sendMessage(msg);
                }
                //扫描设备结束
                isScanDevice = false;
            }
        });
        progressThread.start();
    }

}
