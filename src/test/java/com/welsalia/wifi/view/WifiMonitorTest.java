/*
 * Covers two parts: WifiRecevier's reaction to Wi-Fi connect broadcasts on a loopback /30 network,
 * and MonitorDialogActivity opened with a device list. connect() sends a disconnect then a
 * connect, lets the real scan answer while draining the main looper, then advances looper time by
 * 6 s so delayed work runs, and returns the activity the app started, or null. Whether the monitor
 * opens depends on the faked top task and on whether one of this app's activities is in the
 * foreground. The monitor tests build the dialog from a deviceList intent and check the screen
 * each button starts and the label of the event logged.
 */
package com.welsalia.wifi.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.internal.measurement.n;
import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.view.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.*;

/** WifiRecevier's connect flow and the monitor dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class WifiMonitorTest {

    /**
     * The Robolectric application shared by the helpers; broadcasts are sent and started
     * activities read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The Wi-Fi network is 127.0.0.0/30. */
    static void loopbackWifi(Context context) {
        DhcpInfo dhcp = new DhcpInfo();
        // Only address and netmask are set; the gateway field stays 0.
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = 0xFCFFFFFF;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    private void topTask(String pkg) {
        // Fakes the foreground task so any check of the top package sees pkg.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private void wifi(NetworkInfo.State state) {
        // A Wi-Fi type NetworkInfo, subtype 0, marked available, in the given state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Runs the receivers for the broadcast on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects (after a disconnect), lets the scan answer, then lets 6 s of looper time pass. */
    private Intent connect(int scanMillis) throws InterruptedException {
        // Each connect is preceded by a disconnect; a bare second CONNECTED, as in
        // connectInBackgroundOpensMonitorOnce, opens nothing.
        wifi(NetworkInfo.State.DISCONNECTED);
        wifi(NetworkInfo.State.CONNECTED);
        // scanMillis is spent in 100 ms real sleeps: 2000 gives 20 rounds, 0 gives none.
        for (int i = 0; i < scanMillis; i += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // idleFor moves the looper clock forward 6 s, running anything posted with a delay within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Null when no activity was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void connectInBackgroundOpensMonitorOnce() throws Exception {
        loopbackWifi(app);
        // The launcher on top means the app is in the background.
        topTask("com.android.launcher");
        Intent started = connect(2000);
        assertEquals(MonitorDialogActivity.class.getName(), started.getComponent().getClassName());
        List<IP_MAC> found = started.getParcelableArrayListExtra("deviceList");
        // Exactly the two loopback addresses that answered, in any order.
        assertEquals(2, found.size());
        assertTrue(found.containsAll(Arrays.asList(new IP_MAC("127.0.0.1", null), new IP_MAC("127.0.0.2", null))));

        // A second CONNECTED with no disconnect between, even after 7 more seconds, starts
        // nothing.
        wifi(NetworkInfo.State.CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void connectWithNoVisibleTaskStillOpensMonitor() throws Exception {
        // An empty task list still lets the monitor open.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        assertEquals(MonitorDialogActivity.class.getName(), connect(0).getComponent().getClassName());
    }

    @Test
    public void noMonitorOverSettingsOrInForeground() throws Exception {
        // Settings on top: no monitor.
        topTask("com.android.settings");
        assertNull(connect(0));

        topTask("com.android.launcher");
        // With one of this app's activities set up in the foreground, no monitor opens even with
        // the launcher faked on top.
        Robolectric.buildActivity(AboutActivity.class).setup();
        assertNull(connect(0));
    }

    private MonitorDialogActivity monitor(IP_MAC... devices) {
        // Builds the dialog straight from an intent carrying deviceList, as the receiver's start
        // would.
        Intent intent = new Intent(app, MonitorDialogActivity.class)
                .putParcelableArrayListExtra("deviceList", new ArrayList<>(Arrays.asList(devices)));
        return Robolectric.buildActivity(MonitorDialogActivity.class, intent).setup().get();
    }

    private static IP_MAC cisco() {
        // A new object each call; okOpensDeviceScanWithList compares a fresh one with the one
        // passed on.
        IP_MAC d = new IP_MAC("127.0.0.2", "00:00:0C:12:34:56");
        d.mManufacture = "Cisco Systems, Inc";
        return d;
    }

    /** The next activity started, checked for its class and its "fromActivity" extra. */
    private static Intent next(MonitorDialogActivity a, Class<?> screen) {
        // Besides the class, every screen the dialog opens carries "fromActivity" set to
        // "MonitorDialogActivity", and the dialog is finishing.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals("MonitorDialogActivity", next.getStringExtra("fromActivity"));
        assertTrue(a.isFinishing());
        return next;
    }

    private String lastEventLabel() {
        // Reads back the last event, which must be named "monitor", and returns its label.
        List<Bundle> events = n.a(app, null, null, null, null).getEvents();
        Bundle event = events.get(events.size() - 1);
        assertEquals("monitor", event.getString("name"));
        return event.getBundle("params").getString("label");
    }

    @Test
    public void okOpensDeviceScanWithList() {
        MonitorDialogActivity a = monitor(cisco());
        // With devices, the warning image stays GONE.
        assertEquals(View.GONE, a.findViewById(R.id.dangerImage).getVisibility());
        a.findViewById(R.id.dialog_ok).performClick();
        // DeviceScanActivity receives a list equal to the one the dialog was given.
        assertEquals(Collections.singletonList(cisco()),
                next(a, DeviceScanActivity.class).getParcelableArrayListExtra("deviceList"));
    }

    @Test
    public void cancelAndBackOpenMainAndNoDevicesWarn() {
        MonitorDialogActivity a = monitor(cisco());
        // Cancel opens the main screen and logs its own label.
        a.findViewById(R.id.dialog_cancel).performClick();
        next(a, MainActivity.class);
        assertEquals("cancel_monitor_noload_ad", lastEventLabel());

        a = monitor();   // no devices: the warning image, no list
        assertEquals(View.VISIBLE, a.findViewById(R.id.dangerImage).getVisibility());
        // With no devices the logo list gets no adapter.
        assertNull(((RecyclerView) a.findViewById(R.id.moinitor_logo_recyclerview)).getAdapter());
        // Back does what cancel does, with a different event label.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(a, MainActivity.class);
        assertEquals("back_monitor_noload_ad", lastEventLabel());
    }

    @Test
    public void logoShowsVendorAndOpensMainWithDevice() {
        MonitorDialogActivity a = monitor(cisco());
        // setup() has laid out the list, so child 0 is the single device's logo.
        View item = ((RecyclerView) a.findViewById(R.id.moinitor_logo_recyclerview)).getChildAt(0);
        assertNotNull(((ImageView) item.findViewById(R.id.id_index_gallery_item_image)).getDrawable());
        item.performClick();
        // The main screen gets the tapped device as ipMacInfo, compared by its MAC.
        assertEquals(cisco().mMac, ((IP_MAC) next(a, MainActivity.class).getParcelableExtra("ipMacInfo")).mMac);
        assertEquals("logo", lastEventLabel());
    }

    @Test
    public void mosaicBlocksStayInTheirRow() {
        // 105 px wide at 10 px blocks: the last block of a row is 5 px wide
        Bitmap bmp = Bitmap.createBitmap(105, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        // The red pixel is the top-left of the last block of the first block row, columns 100 to
        // 104 and rows 0 to 9.
        bmp.setPixel(100, 0, Color.RED);
        Bitmap mosaic = MonitorDialogActivity.getMosaicsBitmaps(bmp, 0.1);
        // (104, 9), the far corner of that block, must come out red, so the narrow block keeps its
        // colour.
        assertEquals(Color.RED, mosaic.getPixel(104, 9));
        // The first block of that row stays blue, untouched by the red pixel.
        assertEquals(Color.BLUE, mosaic.getPixel(0, 5));
        // y = 10 starts the next block row, which must stay blue: no colour leaks downward.
        assertEquals(Color.BLUE, mosaic.getPixel(0, 10));
    }
}
