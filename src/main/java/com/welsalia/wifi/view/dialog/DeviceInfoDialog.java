/*
 * Builds and shows a modal dialog with the details of one scanned network device (name, vendor,
 * IP, MAC, open ports and a vendor logo), plus a native ad drawn from a shared cache. The
 * constructor does all the setup: it reads the ads cached under two keys, fills the content view
 * through initContentView and only then creates the AlertDialog. show() attaches that view and
 * sizes the window. Back-key releases go to the IDialogBackClickListener set through
 * setBackListener. destroy() dismisses the dialog and clears its references, so show() must not be
 * called after it.
 */
package com.welsalia.wifi.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.util.DensityUtil;
import com.welsalia.wifi.util.MapCacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DeviceInfoDialog extends BaseDialog {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private View mContentView;
    private AlertDialog mAlertDialog;
    private IP_MAC ip_mac;

    private TextView port;
    private TextView address;
    private TextView host;
    private TextView vender;
    private TextView ip;
    private TextView mac;
    private TextView topText;
    private TextView bottomText;
    private ImageView logoImage;

    private LinearLayout nativeAdContainer;
    private RelativeLayout nativeBannerAdContainer;
    private LinearLayout adView;
    private Properties logoPerperties;

    private NativeAd nativeAd;
    private NativeBannerAd nativeBannerAd;

    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;
    private View.OnClickListener mCloseClickListener;
    private IDialogBackClickListener mBackClickListener;

    /**
     * Dialog width in pixels: the display width minus the margins on both sides. It is computed
     * once in the constructor and applied in show().
     */
    private int screenWidth;
    final int MARGIN_LEFT_DP = 15;
    final int MARGIN_RIGHT_DP = 15;
    final int MARGIN_TOP_DP = 60;
    final int MARGIN_BOTTOM_DP = 60;
    private final String TAG = "wifitest";
    private String appName;
    /**
     * Aliases of the DialogInterface constants, passed as the which argument when the ok and
     * cancel listeners are notified.
     */
    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

    public DeviceInfoDialog(Context context, IP_MAC ip_MAC) {
        this.mContext = context;
        this.ip_mac = ip_MAC;
        mLayoutInflater = LayoutInflater.from(mContext);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The 30 dp of side margin is subtracted after DensityUtil converts it; if that gives 90
        // on a 1080-pixel-wide display, the dialog is 990 pixels wide.
        screenWidth = screenWidth - DensityUtil.dip2px(mContext, MARGIN_LEFT_DP + MARGIN_RIGHT_DP);
        // Both ads are taken from the cache rather than loaded here. The casts assume that
        // whatever is stored under these keys has these types; a missing key yields null, and
        // initContentView then shows no ad.
        nativeAd = (NativeAd) MapCacheManager.getInstance().getMapCache().get(AD_CACHE_KEY_REPORT);
        nativeBannerAd = (NativeBannerAd) MapCacheManager.getInstance().getMapCache().get(AD_CACHE_KEY_BANNER);
        // The content view is inflated before the AlertDialog exists, so nothing in
        // initContentView or inflateAd may touch mAlertDialog.
        initContentView(nativeAd);
        mAlertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle).create();
        // The dialog can then be closed only by the back key or by code calling dismiss().
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i("jiakui", "对话框取消了");

            }
        });
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.i("jiakui", "对话框消失了");
            }
        });

        // Returning false leaves the back key to the dialog's own handling, so the dialog is still
        // cancelled after mBackClickListener has been notified of the key release.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.i("jiakui", event.toString());
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mBackClickListener != null) {
                        mBackClickListener.onBackClick();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Dismisses the dialog first, then reports BUTTON_POSITIVE with mAlertDialog as the dialog
     * argument.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            if (okClickListener != null) {
                okListener.onClick(mAlertDialog, BUTTON_POSITIVE);
            }

        }
    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the caller is notified with BUTTON_NEGATIVE.
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(mAlertDialog, BUTTON_NEGATIVE);
            }
        }
    };


    /**
     * Decodes a bitmap from the app assets. If the file cannot be opened it returns null, and
     * setImageBitmap(null) then leaves the logo view empty.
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

    /**
     * Fills the report ad container. When the ad is loaded, any previous view registration is
     * dropped before the new layout is registered. When it is not loaded, the container is hidden,
     * but the layout is still inflated and bound.
     */
    private void inflateAd(NativeAd nativeAd) {
        if (nativeAd.isAdLoaded()) {
            // Unregister last ad
            nativeAd.unregisterView();
            Log.i(TAG, "加载成功！");
        } else {
            Log.i(TAG, "加载失败隐藏布局");
            nativeAdContainer.setVisibility(View.GONE);
        }
        adView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ad_search_style, nativeAdContainer, false);
        nativeAdContainer.addView(adView);

        ImageView imageView = adView.findViewById(R.id.native_ad_icon);
        TextView title = adView.findViewById(R.id.native_ad_title);

        MediaView mediaView = adView.findViewById(R.id.native_ad_media);
        Button button = adView.findViewById(R.id.native_ad_call_to_action);
        title.setText(nativeAd.getAdvertiserName());
        button.setText(nativeAd.getAdCallToAction());

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = mContentView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(button);
        clickableViews.add(mediaView);
        // Only the title, the button and the media view respond to clicks; the icon is passed only
        // as the image to display.
        nativeAd.registerViewForInteraction(adView, mediaView, imageView, clickableViews);

    }

    private void showNativeAd() {
        if (nativeAd == null) {
            nativeAd = new NativeAd(mContext, "YOUR_PLACEMENT_ID");
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                    Log.i(TAG, adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.i(TAG, "onAdLoaded");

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
        if (nativeAd != null) {

        }
    }

    /**
     * Binds the device fields to the report_dialog layout. It then picks the ad: a loaded report
     * ad is shown; an unloaded one hides its container and falls back to the banner; a null report
     * ad leaves both containers untouched.
     */
    private void initContentView(NativeAd nativeAd) {
        mContentView = mLayoutInflater.inflate(R.layout.report_dialog, null);
        topText = mContentView.findViewById(R.id.texttop);
        bottomText = mContentView.findViewById(R.id.textbottom);
        host = mContentView.findViewById(R.id.host_name);
        host.setText(ip_mac.mDeviceName);
        vender = mContentView.findViewById(R.id.vender);
        vender.setText(ip_mac.mManufacture);
        ip = mContentView.findViewById(R.id.ip);
        ip.setText(ip_mac.mIp);
        mac = mContentView.findViewById(R.id.device_mac);
        mac.setText(ip_mac.mMac);
        port = mContentView.findViewById(R.id.portText);
        // Keeps only the text after the first colon: "open:22" shows "22". Without a colon,
        // indexOf returns -1, so the substring starts at 0 and the whole string is shown.
        port.setText(ip_mac.mPortString.substring(ip_mac.mPortString.indexOf(":") + 1, ip_mac.mPortString.length()));
        logoImage = mContentView.findViewById(R.id.logoImage);

        if (ip_mac != null) {
            if (ip_mac.mIp != null && ip_mac.mManufacture != null) {

                // The vendor name is the lookup key. A match names an asset file, so the logo is
                // read from "<value>.png".
                String manufactureName = getManufactureLogo(ip_mac.mManufacture, mContext);
                if (manufactureName != null) {
                    logoImage.setImageBitmap(getImageFromAssetsFile(manufactureName + ".png"));
                }
            }

        }
        nativeAdContainer = mContentView.findViewById(R.id.native_report_ad_container);
        nativeBannerAdContainer = mContentView.findViewById(R.id.native_banner_ad_container);
        if (nativeAd != null) {

            if (nativeAd.isAdLoaded()) {
                inflateAd(nativeAd);
            } else {
                nativeAdContainer.setVisibility(View.GONE);
                inflateNativeBanner(nativeBannerAd);
            }
        }


    }

    private void initDatas() {

    }

    /**
     * Dismisses the dialog and releases the context, views and listeners. Afterwards show() would
     * find mAlertDialog null, while dismiss() stays harmless.
     */
    public void destroy() {
        dismiss();
        mAlertDialog = null;
        mContentView = null;
        mContext = null;
        mLayoutInflater = null;

        okListener = null;
        cancelListener = null;
        mCloseClickListener = null;

    }

    /**
     * The null check lets this run after destroy().
     */
    public void dismiss() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Keys under which other code stores the preloaded report and banner ads in the
     * MapCacheManager map.
     */
    private static final String AD_CACHE_KEY_REPORT = "reportNativeAd";
    private static final String AD_CACHE_KEY_BANNER = "nativeBannerAd";


    /**
     * Returns the logo name mapped to the given key in the raw logo properties, or null when the
     * key is empty, shorter than 8 characters, unmapped, or the file cannot be read. The table is
     * loaded lazily under this instance's lock, and each dialog instance loads its own copy. If
     * loading fails, the created Properties object stays assigned, so later calls look it up
     * instead of reloading.
     */
    public final String getManufactureLogo(String mac, Context ctx) {
        if (TextUtils.isEmpty(mac) || mac.length() < 8) {
            return null;
        }
        synchronized (this) {
            if (logoPerperties == null) {
                logoPerperties = new Properties();
                try (InputStream is = ctx.getResources().openRawResource(R.raw.logo)) {
                    logoPerperties.load(is);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            String s = logoPerperties.getProperty(mac);
            try {
                if (s != null) {
                    // Properties.load(InputStream) reads bytes as ISO 8859-1, so the raw bytes are
                    // recovered and decoded again as UTF-8 to restore non-Latin text stored in the
                    // file.
                    s = new String(s.getBytes("ISO8859-1"), "utf-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return s;
        }
    }

    /**
     * Shows the banner ad only when it is present and loaded; otherwise the whole banner container
     * is hidden.
     */
    public void inflateNativeBanner(NativeBannerAd nativeBannerAd) {
        if (nativeBannerAd != null && nativeBannerAd.isAdLoaded()) {
            adView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.main_native_banner, nativeBannerAdContainer, false);

            nativeBannerAdContainer.addView(adView);
            // Add the AdChoices icon
            RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeBannerAd, true);
            // Index 0 puts the AdChoices icon before any views already in the holder.
            adChoicesContainer.addView(adChoicesView, 0);

            // Create native UI using the ad metadata.
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when the ad has no call to action.
            nativeAdCallToAction.setVisibility(
                    nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
            nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
            sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            // Only the title and the call-to-action button respond to clicks; the icon view is
            // passed for the ad to draw its icon.
            nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);


        } else {
            // If the banner is missing or not loaded, its whole container is hidden.
            nativeBannerAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置取消按钮的监听
     */
    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;

    }

    /**
     * 设置确定按钮的监听
     */
    public void setOkListener(DialogInterface.OnClickListener listener) {
        okListener = listener;

    }

    /**
     * Registers the callback that the key listener calls on each back-key release; null disables
     * it.
     */
    public void setBackListener(IDialogBackClickListener listener) {
        mBackClickListener = listener;

    }

    /**
     * The content view is set after show(), because AlertDialog installs its own layout when first
     * shown and would otherwise replace this one. The window then gets the precomputed width and
     * wraps its content in height.
     */
    public void show() {
        mAlertDialog.show();
        mAlertDialog.setContentView(mContentView);
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.width = screenWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mAlertDialog.getWindow().setAttributes(params);
    }
}
