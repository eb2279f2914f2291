/*
 * Builds DeviceScanActivity from an intent carrying a device list and the name of the calling
 * screen. It checks the count text, the list size, the floating button, back and up navigation,
 * and the menu entries. It also covers the about screen and the ad dialogs when no ad has loaded.
 * Main looper work is run by idle(), and started activities are read from the shadow.
 */
package com.welsalia.wifi.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.util.MapCacheManager;
import com.welsalia.wifi.view.activity.*;
import com.welsalia.wifi.view.dialog.ADShowDialog;
import com.welsalia.wifi.view.dialog.DeviceInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

/** The device scan screen, the about screen and the ad dialog. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<DeviceScanActivity> scan(int devices, String from) {
        ArrayList<IP_MAC> list = new ArrayList<>();
        for (int i = 0; i < devices; i++)
            list.add(new IP_MAC("192.0.2." + (i + 10), null));
        Intent intent = new Intent(app, DeviceScanActivity.class)
                .putParcelableArrayListExtra("deviceList", list).putExtra("fromActivity", from);
        return Robolectric.buildActivity(DeviceScanActivity.class, intent).setup();
    }

    private static String count(DeviceScanActivity a) {
        return ((TextView) a.findViewById(R.id.device_count)).getText().toString();
    }

    @Test
    public void threeDevicesShowCountWithoutScan() {
        ActivityController<DeviceScanActivity> c = scan(3, "MonitorDialogActivity");
        DeviceScanActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 " + a.getString(R.string.wifi_count_info), count(a));
        // The list shows one more row than the three devices passed in.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.device_recycleview)).getAdapter().getItemCount());
        // Not scanning: the FAB starts a scan instead of the "already scanning" toast.
        a.findViewById(R.id.floatingActionButton).performClick();
        // The count text switches to the scanning message and no toast appears, which shows a new
        // scan started.
        assertEquals(a.getString(R.string.scan_wifi_now), count(a));
        assertNull(ShadowToast.getTextOfLatestToast());
        c.destroy();
    }

    @Test
    public void fewDevicesScanTheNetwork() throws Exception {
        WifiMonitorTest.loopbackWifi(app);
        // With a single device coming from the main screen, the button starts a scan and shows the
        // scan tip toast.
        ActivityController<DeviceScanActivity> c = scan(1, "MainActivity");
        DeviceScanActivity a = c.get();
        a.findViewById(R.id.floatingActionButton).performClick();
        assertEquals(a.getString(R.string.scan_wifi_tip), ShadowToast.getTextOfLatestToast());
        // Polls at most 30 times at 100 ms, about 3 s, pumping the main looper until the count
        // reads 4.
        for (int i = 0; i < 30 && !count(a).startsWith("4 "); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The given device, this phone, 127.0.0.1 and 127.0.0.2.
        assertEquals("4 " + a.getString(R.string.wifi_count_info), count(a));
        c.destroy();
    }

    /** Main, in a new task that replaces the old one. */
    private static void mainInNewTask(DeviceScanActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal exactly these two, so any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void backAndUpFromMonitorGoToMain() {
        DeviceScanActivity a = scan(3, "MonitorDialogActivity").get();
        // Back, like up below, opens the main screen in a new task and finishes this one.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mainInNewTask(a);
        assertTrue(a.isFinishing());

        a = scan(3, "MonitorDialogActivity").get();
        shadowOf(a).clickMenuItem(android.R.id.home);
        mainInNewTask(a);
    }

    @Test
    public void menuOpensConfigTestAndAbout() {
        DeviceScanActivity a = scan(3, null).get();
        // The arrays run in parallel: the i-th menu item must start the i-th screen.
        // getNextStartedActivity removes each intent it returns, so every check sees only that
        // click's start.
        int[] items = {R.id.action_config, R.id.router, R.id.action_about};
        Class<?>[] screens = {WifiTestCfg.class, WifiTestActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTextAndUpCloses() {
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        String text = ((TextView) a.findViewById(R.id.about_text)).getText().toString();
        assertTrue(text.startsWith("WifiTest可用作手机终端无线路由器的兼容性测试！\n此程序需要所有AP的SSID前加上'Comp'作为标示"));
        assertTrue(text.endsWith("WEP共享密钥为：12345 \n此程序由王小明个人开发，如喜欢请联系：contact@mail.example"));
        // Up on the about screen only finishes it.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void adDialogWithUnloadedAdShowsNothing() {
        // With both cached ads removed the dialog has nothing to show, so no dialog appears.
        MapCacheManager.getMapCache().remove("reportNativeAd");
        MapCacheManager.getMapCache().remove("nativeBannerAd");
        new ADShowDialog(app).show();
        assertNull(ShadowDialog.getLatestDialog());

        // A report ad that was created but never loaded still shows no dialog. Inflating an
        // unloaded banner leaves both containers GONE, read through the private mContentView.
        MapCacheManager.getMapCache().put("reportNativeAd", new NativeAd(app, "test"));
        ADShowDialog dialog = new ADShowDialog(app);
        dialog.show();
        assertNull(ShadowDialog.getLatestDialog());
        dialog.inflateNativeBanner(new NativeBannerAd(app, "test"));
        View content = ReflectionHelpers.getField(dialog, "mContentView");
        assertEquals(View.GONE, content.findViewById(R.id.native_report_ad_container).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.native_banner_ad_container).getVisibility());

        // the device dialog with the same unloaded report ad and no banner ad
        content = ReflectionHelpers.getField(new DeviceInfoDialog(app, new IP_MAC("127.0.0.2", null)), "mContentView");
        assertEquals(View.GONE, content.findViewById(R.id.native_banner_ad_container).getVisibility());
    }
}
