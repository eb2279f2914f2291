/*
 * Shows a dialog-styled screen listing the devices passed in through the "deviceList" intent
 * extra. Each row shows a manufacturer name and a logo, found through a raw properties resource
 * and loaded from assets. A cached native banner ad is drawn into a container, either at once or
 * through a 500 ms polling runnable that onStop cancels. Row taps, OK, Cancel and Back each either
 * show the interstitial and leave navigation to its dismissal callback, or navigate and finish
 * directly. The isClickCancel and mainIntent fields carry the chosen action from the click handler
 * to that callback.
 */
package com.welsalia.wifi.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.util.DensityUtil;
import com.welsalia.wifi.util.MapCacheManager;
import com.welsalia.wifi.view.MainApplication;
import com.welsalia.wifi.view.listener.OnItemClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MonitorDialogActivity extends Activity {

    private View mContentView;
    /**
     * Display width minus the left and right margins, in pixels; computed in onCreate and used as
     * the dialog window width.
     */
    private int screenWidth;
    private Context mContext;

    private RecyclerView mRecyclerView;
    GalleryAdapter mAdapter;

    private InterstitialAd interstitialAd;
    private NativeBannerAd nativeBannerAd;

    final int MARGIN_LEFT_DP = 22;
    final int MARGIN_RIGHT_DP = 22;
    final int MARGIN_TOP_DP = 60;
    final int MARGIN_BOTTOM_DP = 60;
    private LinearLayout adView;
    private RelativeLayout nativeBannerAdContainer;

    private TextView okButton;
    private TextView cancelButton;
    private LayoutInflater mLayoutInflater;

    /**
     * Replaced in onCreate by the list from the launching intent; the adapter and the OK path
     * share that same list object.
     */
    public ArrayList<IP_MAC> mDeviceList = new ArrayList<>();
    /**
     * Set only by a row tap; onInterstitialDismissed starts it when non-null and otherwise falls
     * back to the device scan screen.
     */
    Intent mainIntent;
    ImageView dangerImage;
    private final String TAG = "wifitest";
    /**
     * True after Cancel or Back showed the interstitial, false after a row tap or OK;
     * onInterstitialDismissed reads it to choose where to go.
     */
    boolean isClickCancel = false;

    /**
     * Manufacturer-to-logo table, loaded on first use inside synchronized(this) in
     * getManufactureLogo.
     */
    private Properties logoPerperties;

    Handler handler = new Handler();

    /**
     * Polls the cached banner ad every 500 ms until it reports loaded; onCreate posts it only when
     * nativeBannerAd is non-null.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first and then removing callbacks once loaded cancels this very repost;
            // without the removal the ad view would be rebuilt every 500 ms.
            handler.postDelayed(this, 500);
            if (nativeBannerAd.isAdLoaded()) {
                Log.i(TAG, "加载完成...");
                inflateAd(nativeBannerAd);
                handler.removeCallbacks(runnable);
            } else {
                Log.i(TAG, "等待加载...");
            }
        }
    };

    /**
     * Decodes an asset into a bitmap; returns null when the file cannot be opened or decodeStream
     * cannot decode it.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;

    }

    //自定义像素点
    public static Bitmap getMosaicsBitmap(Bitmap bmp, double ratio) {
        // Pixelates by sampling the centre pixel of each square block and filling the whole block
        // with it, drawing onto a new ARGB_8888 bitmap of the same size.
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        // ratio is blocks per pixel, so a block is 1/ratio pixels wide. For example 0.1 gives 10
        // px squares, and 0 gives a single block as wide as the bitmap.
        double rectWidth = ratio == 0 ? bmpWidth : (1 / ratio);
        double rectHeight = rectWidth;

        double columnCount = bmpWidth / rectWidth;
        double rowCount = bmpHeight / rectHeight;

        // The loop bounds are doubles, so a partial last row or column still gets a block; a
        // 100x55 bitmap at ratio 0.1 gives rowCount 5.5, so y runs from 0 to 5.
        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < columnCount; x++) {
                //计算中点像素点
                int dX = (int) ((x + 0.5) * rectWidth);
                int dY = (int) ((y + 0.5) * rectHeight);

                // A centre past the edge falls back to the bitmap's middle pixel; in the
                // 55-px-high example the sixth row has dY = 5.5*10 = 55, which is not below 55, so
                // it takes pixel (50, 27).
                int color = dX < bmpWidth && dY < bmpHeight ? (bmp.getPixel(dX, dY)) : (bmp.getPixel(bmpWidth / 2, bmpHeight / 2));
                paint.setColor(color);

                // Block edges are cut to int and may reach past the bitmap; the canvas clips
                // drawing to the bitmap bounds.
                Rect rect = new Rect((int) (x * rectWidth), (int) (y * rectHeight), (int) ((x + 1) * rectWidth), (int) ((y + 1) * rectHeight));
                canvas.drawRect(rect, paint);
            }
        }

        // Detaches the bitmap from the canvas before returning it.
        canvas.setBitmap(null);

        return bitmap;
    }

    //像素值
    public static Bitmap getMosaicsBitmaps(Bitmap bmp, double multiple) {
        // Pixelates in an int array by copying each block's top-left pixel over the whole block,
        // then builds a new bitmap from the array; bmp itself is only read.
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        int[] pixs = new int[bmpWidth * bmpHeight];
        bmp.getPixels(pixs, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

        // mosaicWidth is the number of blocks across; a width of 200 with multiple 0.05 gives 10
        // blocks of 200 / 10 = 20 px each.
        int mosaicWidth = (int) (bmpWidth * multiple);

        //每个马赛克块的边长
        int rectWidth = mosaicWidth == 0 ? bmpWidth : bmpWidth / mosaicWidth;
        int rectHeight = rectWidth;

        //马赛克块不小于图片尺寸时，改用逐块绘制的方式
        if (rectWidth >= bmpWidth || rectWidth >= bmpHeight) {
            // A block covering the full width or height falls back here, and the same value is
            // passed as the ratio. For example, width 100 with multiple 0.01 gives one 100 px
            // block.
            return getMosaicsBitmap(bmp, multiple);
        }

        for (int i = 0; i < bmpHeight; i += rectHeight) {
            for (int j = 0; j < bmpWidth; j += rectWidth) {

                // Index of the block's top-left pixel, which supplies the colour for the whole
                // block; at x = 0, k = 0 it is rewritten with its own value.
                int pos = i * bmpWidth + j;

                for (int x = 0; x < rectHeight; x++) {
                    for (int k = 0; k < rectWidth; k++) {
                        int targetPos = (i + x) * bmpWidth + j + k;

                        // Keeps the last column and row of blocks inside the bitmap when the width
                        // or height is not a multiple of the block size.
                        if (j + k < bmpWidth && i + x < bmpHeight) {
                            pixs[targetPos] = pixs[pos];
                        }
                    }
                }

            }
        }

        return Bitmap.createBitmap(pixs, bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Builds the banner from native_banner_ad_unit and fills its texts from the ad. It registers
     * the title and call-to-action for clicks, with the icon view, and shows the container that
     * onCreate hid.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // inflateAd can be reached from onCreate, initContentView, the polling runnable and
        // showAdWithDelay, so any earlier registration and ad view are dropped before adding again.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner_ad_unit, nativeBannerAdContainer, false);
        nativeBannerAdContainer.removeAllViews();
        nativeBannerAdContainer.addView(adView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeBannerAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the row.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
        nativeBannerAdContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Requires mContext, mLayoutInflater, nativeBannerAdContainer, interstitialAd and mDeviceList
     * to be set first, as onCreate does before calling it.
     */
    private void initContentView() {
        // The views below are found with the activity's findViewById, so they come from the layout
        // set in onCreate, not from this inflated copy.
        mContentView = mLayoutInflater.inflate(R.layout.monitor_wifi_dialog, null);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        nativeBannerAd = (NativeBannerAd) MapCacheManager.getInstance().getMapCache().get("nativeBannerAd");
        if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) {
            inflateAd(nativeBannerAd);
        }

        // Calls size() on mDeviceList, so the launching intent must carry the "deviceList" extra.
        Log.i(TAG, mDeviceList.size() + "");

        dangerImage = findViewById(R.id.dangerImage);

        // An empty list shows only the danger image and creates no adapter, so no row taps can
        // happen.
        if (mDeviceList.size() == 0) {
            dangerImage.setVisibility(View.VISIBLE);
        } else {
            dangerImage.setVisibility(View.GONE);

            mRecyclerView = findViewById(R.id.moinitor_logo_recyclerview);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new GalleryAdapter(mContext, mDeviceList);
            mRecyclerView.setAdapter(mAdapter);

            // Set right after the adapter is created, because the adapter's row handlers call this
            // listener without a null check.
            mAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                    MainApplication.sendEvent("monitor", "click", "logo");
                    GalleryAdapter.ViewHolder vh = (GalleryAdapter.ViewHolder) viewHolder;
                    // The tapped device comes from vh.ipMac, which onBindViewHolder set for this
                    // row.
                    mainIntent = new Intent(MonitorDialogActivity.this.getApplicationContext(), MainActivity.class);
                    mainIntent.putExtra("ipMacInfo", vh.ipMac);
                    mainIntent.putExtra("fromActivity", "MonitorDialogActivity");
                    // Show the ad if it's ready
                    if (interstitialAd.isAdLoaded()) {
                        // Navigation waits for onInterstitialDismissed, which starts mainIntent
                        // because isClickCancel is false.
                        interstitialAd.show();
                        isClickCancel = false;
                    } else {
                        // With no ad ready, MainActivity opens with the device at once and the
                        // dialog closes.
                        startActivityForResult(mainIntent, 1);
                        finish();
                    }
                }

                @Override
                public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {

                }
            });

        }

        okButton = findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Show the ad if it's ready
                if (interstitialAd.isAdLoaded()) {
                    // Unless a row tap set mainIntent, the dismissal callback opens
                    // DeviceScanActivity with the device list.
                    interstitialAd.show();
                    isClickCancel = false;
                } else {
                    // Same target and extras as the fallback in onInterstitialDismissed, so OK
                    // leads to the same screen with or without the ad.
                    Intent intent = new Intent(getApplicationContext(), DeviceScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("deviceList", mDeviceList);
                    intent.putExtras(bundle);
                    intent.putExtra("fromActivity", "MonitorDialogActivity");
                    startActivityForResult(intent, 1);
                    finish();
                }
            }
        });

        cancelButton = findViewById(R.id.dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the ad if it's ready
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    isClickCancel = true;
                } else {
                    // Both branches open MainActivity; the cached report ad's state only changes
                    // the logged event label.
                    NativeAd nativeAd = (NativeAd) MapCacheManager.getInstance().getMapCache().get("reportNativeAd");
                    Intent intent;
                    if (nativeAd != null && nativeAd.isAdLoaded()) {
                        MainApplication.sendEvent("monitor", "click", "cancel_monitor_load_ad");
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    } else {
                        MainApplication.sendEvent("monitor", "click", "cancel_monitor_noload_ad");
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    }
                    intent.putExtra("fromActivity", "MonitorDialogActivity");
                    startActivityForResult(intent, 1);
                    finish();
                }

            }
        });
    }

    /**
     * Posts on a new Handler bound to the calling thread's looper. After 1000*60*15 = 900,000 ms
     * it draws the cached banner, but only if one is present, loaded and not invalidated.
     */
    private void showAdWithDelay() {
        /**
         * The ad will be displayed 15 minutes after we call this method.
         * You can change the delay to suit your app.
         */
        final long delay = 1000 * 60 * 15;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Check if nativeBannerAd has been loaded successfully
                if (null == nativeBannerAd || !nativeBannerAd.isAdLoaded()) {
                    return;
                }
                // Check if ad is already expired or invalidated, and do not show ad if that is the case. You will not get paid to show an invalidated ad.
                if (nativeBannerAd.isAdInvalidated()) {
                    return;
                }
                // Show the ad
                inflateAd(nativeBannerAd);
            }
        }, delay);
    }

    //取厂商logo
    public final String getManufactureLogo(String manufacture,Context context) {
        // Returns a logo asset base name for the manufacturer, or null; empty strings or strings
        // under 8 characters return null without loading the table.
        if (TextUtils.isEmpty(manufacture) || manufacture.length() < 8)
            return null;

        synchronized (this) {
            // The table is assigned before load, so if loading throws, this call returns null and
            // later calls use whatever entries were read, without retrying.
            if (logoPerperties == null) {
                logoPerperties = new Properties();
                try (InputStream is = context.getResources().openRawResource(R.raw.logo)) {
                    logoPerperties.load(is);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            String result = logoPerperties.getProperty(manufacture);
            if (result != null) {
                try {
                    // Properties.load(InputStream) reads bytes as ISO 8859-1; encoding back to ISO
                    // 8859-1 and decoding as UTF-8 recovers UTF-8 text stored in the file. On
                    // failure the value is returned unconverted.
                    result = new String(result.getBytes("ISO8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Sets up the interstitial listener, the device list and the window width, builds the content,
     * then shows the banner or starts polling for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mLayoutInflater = LayoutInflater.from(this);
        // Must come before initContentView and the container lookup, since both use the activity's
        // findViewById.
        setContentView(R.layout.monitor_wifi_dialog);

        // Touches outside the dialog do not close it; only the buttons, a row tap or a key press
        // leave.
        setFinishOnTouchOutside(false);
        isClickCancel = false;

        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            // Carries out the navigation the click handler deferred: false opens mainIntent, or
            // DeviceScanActivity with the list when it is null; true opens MainActivity. The
            // dialog finishes in every case.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (!isClickCancel) {
                    if (mainIntent != null) {
                        startActivityForResult(mainIntent, 1);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), DeviceScanActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("deviceList", mDeviceList);
                        intent.putExtras(bundle);
                        intent.putExtra("fromActivity", "MonitorDialogActivity");
                        startActivityForResult(intent, 1);
                    }
                } else {
                    NativeAd nativeAd = (NativeAd) MapCacheManager.getInstance().getMapCache().get("reportNativeAd");
                    Intent intent;
                    if (nativeAd != null && nativeAd.isAdLoaded()) {
                        MainApplication.sendEvent("monitor", "click", "cancel_monitor_load_ad");
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    } else {
                        MainApplication.sendEvent("monitor", "click", "cancel_monitor_noload_ad");
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    }
                    intent.putExtra("fromActivity", "MonitorDialogActivity");
                    startActivityForResult(intent, 1);
                }
                finish();
            }

            // Only sets RESULT_OK; it neither navigates nor finishes.
            @Override
            public void onError(Ad ad, AdError adError) {
                setResult(RESULT_OK);
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }
            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);

        nativeBannerAd = (NativeBannerAd) MapCacheManager.getInstance().getMapCache().get("nativeBannerAd");

        Intent intent = getIntent();
        // Replaces the initial empty list; the adapter and the OK path use this object.
        mDeviceList = intent.getParcelableArrayListExtra("deviceList");

        mLayoutInflater = LayoutInflater.from(this);
        mContext = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // On a 1080-px-wide screen where 44 dp is 132 px, the window becomes 948 px wide.
        screenWidth = screenWidth - DensityUtil.dip2px(mContext, MARGIN_LEFT_DP + MARGIN_RIGHT_DP);
        nativeBannerAdContainer = findViewById(R.id.native_banner_ad_container);
        // Stays hidden until inflateAd makes it visible.
        nativeBannerAdContainer.setVisibility(View.GONE);

        initContentView();

        // The width is applied after initContentView; the height wraps the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = screenWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);

         // If initContentView already drew a loaded ad, inflateAd runs again and replaces it; an
         // unloaded ad starts the 500 ms poll.
         if(nativeBannerAd != null) {
             if(nativeBannerAd.isAdLoaded()) {
                 inflateAd(nativeBannerAd);
             } else {
                 handler.postDelayed(runnable, 500);
             }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Consumes every key press: Back shows the interstitial or opens MainActivity, and any key
     * ends in finish().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Show the ad if it's ready
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                // Sends the dismissal to MainActivity, as Cancel does.
                isClickCancel = true;
            } else {
                NativeAd nativeAd = (NativeAd) MapCacheManager.getInstance().getMapCache().get("reportNativeAd");
                Intent intent;
                if (nativeAd != null && nativeAd.isAdLoaded()) {
                    // Both invalidation branches log the same back_monitor_load_ad label and open
                    // MainActivity.
                    if (!nativeAd.isAdInvalidated()) {
                        MainApplication.sendEvent("monitor", "click", "back_monitor_load_ad");
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    } else {
                        MainApplication.sendEvent("monitor", "click", "back_monitor_load_ad");
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                    }
                } else {
                    MainApplication.sendEvent("monitor", "click", "back_monitor_noload_ad");
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                }
                intent.putExtra("fromActivity", "MonitorDialogActivity");
                startActivityForResult(intent, 1);
                finish();
            }
        }
        finish();
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the banner poll once the dialog is no longer visible; onStart and onRestart do not
        // post it again.
        handler.removeCallbacks(runnable);
    }

    /**
     * Binds each IP_MAC in the shared list to a row with a logo and a manufacturer name. It
     * forwards row clicks and long clicks to one OnItemClickListener.
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        ArrayList<IP_MAC> deviceList;
        private OnItemClickListener mItemClickListener;

        public GalleryAdapter(Context context, ArrayList<IP_MAC> deviceList) {
            mInflater = LayoutInflater.from(context);
            // Stores the caller's list itself, so rows follow that list object.
            this.deviceList = deviceList;
        }

        @Override
        public int getItemCount() {
            return deviceList.size();
        }

        /**
         * mImg and mTxt are set in onCreateViewHolder; ipMac is set on bind and read by the row
         * tap handler.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImg;
            TextView mTxt;
            IP_MAC ipMac;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {

            IP_MAC ip_mac = deviceList.get(position);
            // A null entry leaves a recycled row showing what it held before.
            if(ip_mac != null) {
                viewHolder.ipMac = ip_mac;
                // A recycled row drops the previous device's logo and name first.
                viewHolder.mImg.setImageDrawable(null);
                viewHolder.mTxt.setText(null);

                // A device with no IP shows an empty row.
                if(ip_mac.mIp == null)
                    return;

                if(ip_mac.mManufacture != null) {

                    // The table value plus ".png" names the asset; with no value only the name is
                    // shown. The bitmap is decoded on every bind.
                    String fileName = getManufactureLogo(ip_mac.mManufacture,mContext);
                    if(fileName != null) {
                        viewHolder.mImg.setImageBitmap(getImageFromAssetsFile(fileName + ".png"));
                    }

                    viewHolder.mTxt.setText(ip_mac.mManufacture);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = mInflater
                    .inflate(R.layout.monitor_recycler_item,
                            parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            viewHolder.mImg = view
                    .findViewById(R.id.id_index_gallery_item_image);
            viewHolder.mTxt = view
                    .findViewById(R.id.id_index_gallery_item_text);

            // The handlers capture this holder, so a recycled holder reports the device of its
            // current binding.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(viewHolder);
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mItemClickListener.onItemLongClick(viewHolder);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            return viewHolder;
        }

        /**
         * Must be called before any row is clicked; initContentView does this right after creating
         * the adapter.
         */
        public void setItemClickListener(OnItemClickListener itemClickListener) {
            mItemClickListener = itemClickListener;
        }
    }
}
