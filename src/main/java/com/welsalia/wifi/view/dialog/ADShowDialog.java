/*
 * Shows a modal AlertDialog whose content is a native ad layout, using NativeAd and NativeBannerAd
 * objects that other code has already placed in the shared map cache. The constructor reads both
 * ads from the cache and inflates the content view. It fills the ad container when the report ad
 * is loaded, then builds the dialog and attaches cancel, dismiss and key listeners. show()
 * displays the dialog only while that cached ad is still usable, and sizes the window to the
 * screen width minus the side margins. inflateNativeBanner can fill the separate banner container
 * once the content view exists. getManufactureLogo lazily loads a properties resource and looks up
 * MAC keys under a lock on the instance.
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

public class ADShowDialog extends BaseDialog {

    /**
     * Left and right margins in dp; their sum, 30dp, is taken off the screen width to give the
     * dialog's window width.
     */
    final int MARGIN_LEFT_DP = 15;
    final int MARGIN_RIGHT_DP = 15;
    final int MARGIN_TOP_DP = 60;
    final int MARGIN_BOTTOM_DP = 60;
    private final String TAG = "wifitest";

    private View mContentView;
    private TextView topText;
    private TextView bottomText;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private AlertDialog mAlertDialog;

    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener okListener;

    private View.OnClickListener mCloseClickListener;

    /**
     * Passed as the "which" argument to the ok and cancel listeners, so callers can tell the two
     * buttons apart with the standard DialogInterface values.
     */
    public static final int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;//agree
    public static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;//disagree

    /**
     * After the constructor this holds the dialog width in pixels, not the raw screen width.
     */
    private int screenWidth;
    private TextView ip;
    private TextView mac;
    private TextView vender;
    private TextView host;
    private TextView port;

    private TextView address;
    private IP_MAC ip_mac;
    private String appName;
    /**
     * Null until the first getManufactureLogo call; it is read and created only inside
     * synchronized(this).
     */
    private Properties logoPerperties;
    private ImageView logoImage;

    private NativeAd nativeAd;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    private RelativeLayout nativeBannerAdContainer;

    /**
     * May be null; the key listener checks before calling it.
     */
    private IDialogBackClickListener mBackClickListener;

    public ADShowDialog(Context context) {

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;//获取屏幕宽度

        // For example, if the screen is 1080px wide and dip2px turns 30dp into 90px, the dialog
        // width becomes 990px.
        screenWidth = screenWidth - DensityUtil.dip2px(mContext, MARGIN_LEFT_DP + MARGIN_RIGHT_DP);


        // The cache lookup yields null when nothing was stored under a key, and both fields are
        // null-checked before use; an object of another type under these keys would make the cast
        // throw.
        nativeAd = (NativeAd) MapCacheManager.getInstance().getMapCache().get("reportNativeAd");
        nativeBannerAd = (NativeBannerAd) MapCacheManager.getInstance().getMapCache().get("nativeBannerAd");


        // This must run before the dialog is built, because show() installs mContentView as the
        // dialog's content.
        initContentView(nativeAd);

        mAlertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogStyle).create();
        // Touches outside do not close the dialog, but the back key can still cancel it, since the
        // dialog stays cancelable.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.i("jiakui", "对话框取消了");
            }
        });

        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.i("jiakui", "对话框消失了");

            }
        });

        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                Log.i("jiakui", keyEvent.toString());
                // Reacting only to ACTION_UP makes one back press notify the listener once, not
                // once for the down event and again for the up event.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mBackClickListener != null) {
                        mBackClickListener.onBackClick();
                    }
                }
                // Returning false leaves the key unconsumed, so the dialog still handles back as
                // usual and cancels itself after the listener runs.
                return false;
            }
        });
    }
    /**
     * Returns null if the asset cannot be opened, and also when BitmapFactory cannot decode the
     * stream.
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = mContext.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * Requires initContentView to have set nativeAdContainer and mContentView, since the ad layout
     * is added to the first and the AdChoices icon to a container found in the second.
     */
    private void inflateAd(NativeAd nativeAd) {
        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(mContext);

        if (nativeAd.isAdLoaded()) {
            // Detaches any earlier view registration, so the ad can be bound again to the newly
            // inflated adView below.
            nativeAd.unregisterView();
            Log.i("wifitest", "加载成功！");


        } else {
            Log.i("wifitest", "加载失败隐藏布局");
            nativeAdContainer.setVisibility(View.GONE);
        }

        // Inflated with the container as parent so its layout params resolve, but not attached,
        // because addView adds it explicitly on the next line.
        adView = (LinearLayout) inflater.inflate(R.layout.ad_show_style, nativeAdContainer, false);

        nativeAdContainer.addView(adView);


        // Create native UI using the ad metadata.
        // Set the Text.
        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Looked up in the dialog's content view, not in adView, so the AdChoices icon sits
        // outside the inflated ad layout.
        LinearLayout adChoicesContainer = mContentView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);

        // Register the title, CTA button and media view to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdMedia);
        // Binds the whole adView for impressions with its media and icon views, while only the
        // title, call-to-action button and media view respond to clicks.
        nativeAd.registerViewForInteraction(adView,nativeAdMedia, nativeAdIcon,clickableViews);
    }

    /**
     * The layout is inflated without a parent; when nativeAd is null, the ad container is left
     * visible but empty.
     */
    private void initContentView(NativeAd nativeAd) {
        mContentView = mLayoutInflater.inflate(R.layout.ad_show_dialog, null);
        topText = mContentView.findViewById(R.id.texttop);
        bottomText = mContentView.findViewById(R.id.textbottom);



        nativeAdContainer = mContentView.findViewById(R.id.native_report_ad_container);
        nativeBannerAdContainer = mContentView.findViewById(R.id.native_banner_ad_container);

        if (nativeAd != null) {



            // Hides the container instead of inflating when the cached ad has not finished
            // loading.
            if (nativeAd.isAdLoaded()) {

                inflateAd(nativeAd);

            } else {
                nativeAdContainer.setVisibility(View.GONE);
            }

        }


    }

    private void initDatas() {

    }

    private void showNativeAd() {
        // A new ad object is created only when none was taken from the cache.
        if (nativeAd == null) {
            nativeAd = new NativeAd(mContext, "YOUR_PLACEMENT_ID");
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.i("wifitest", adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.i("wifitest", "onAdLoaded");



                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
        }
    }

    /**
     * dismiss() runs first, while mAlertDialog is still set; after the fields are cleared, a later
     * dismiss() does nothing.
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


    public void dismiss() {
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Returns null for an empty MAC, for one shorter than 8 characters, when the resource fails to
     * load, or when the key is absent; the whole mac string is the lookup key.
     */
    public final String getManufactureLogo(String mac, Context ctx){
        if(TextUtils.isEmpty(mac) || mac.length()<8)
            return null;

        synchronized(this){
            // After a failed load the field stays non-null, so later calls do not retry loading
            // and look up in whatever was read.
            if(logoPerperties==null){
                logoPerperties =new Properties();
                // try-with-resources closes the raw resource stream whether or not load succeeds.
                try (InputStream is = ctx.getResources().openRawResource(R.raw.logo)) {
                    logoPerperties.load(is);
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }
            }
            String result = logoPerperties.getProperty(mac);
            if(result!=null){

                try {
                    // Properties.load(InputStream) reads bytes as ISO-8859-1, so re-encoding the
                    // value and decoding it as UTF-8 recovers UTF-8 text; for example "é" stored
                    // as bytes C3 A9 is read as two characters and turned back into one.
                    result = new String(result.getBytes("ISO8859-1"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * The caller passes the banner ad; mContentView must already exist, because the banner is
     * added to nativeBannerAdContainer. It also replaces the adView field set by inflateAd.
     */
    public void inflateNativeBanner(final NativeBannerAd ad) {
        if (ad.isAdLoaded()) {
            // Inflate Native Banner Ad into Container

            LayoutInflater inflater = LayoutInflater.from(mContext);
            adView =
                    (LinearLayout) inflater.inflate(R.layout.main_native_banner, nativeBannerAdContainer, false);
            nativeBannerAdContainer.addView(adView);

            // Add the AdChoices icon
            RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(mContext, ad, true);
            // Index 0 places the AdChoices icon before any other child of its container.
            adChoicesContainer.addView(adChoicesView, 0);

            // Create native UI using the ad metadata
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            // INVISIBLE instead of GONE keeps the button's space, so the layout does not shift
            // when there is no call to action.
            nativeAdCallToAction.setVisibility(
                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            sponsoredLabel.setText(ad.getSponsoredTranslation());
            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            ad.registerViewForInteraction(
                    adView,
                    nativeAdIcon,

                    clickableViews);
        }
        else {
            nativeBannerAdContainer.setVisibility(View.GONE);
        }

    }

    public void setBackListener(IDialogBackClickListener listener) {
        this.mBackClickListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOkListener(DialogInterface.OnClickListener listener) {
        okListener = listener;
    }

    public void show() {

        // When the ad is missing, unloaded or invalidated, the call returns without showing anything.
        if(nativeAd != null && nativeAd.isAdLoaded() && !nativeAd.isAdInvalidated()) {
            mAlertDialog.show();
            mAlertDialog.setContentView(mContentView);

            WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
            // The window attributes are changed after show(), once the window exists, so the width
            // from the constructor applies and the height wraps the content.
            params.width = screenWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mAlertDialog.getWindow().setAttributes(params);
        }



    }

    /**
     * Dismisses first, then tells okListener, if it is set, with BUTTON_POSITIVE.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            if (okListener != null) {
                okListener.onClick(mAlertDialog, BUTTON_POSITIVE);
            }
        }
    };

    /**
     * Same order as the ok handler, but it reports BUTTON_NEGATIVE to cancelListener.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(mAlertDialog, BUTTON_NEGATIVE);
            }
        }
    };
}
