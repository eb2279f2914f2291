package com.welsalia.wifi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.view.activity.MainActivity;
import com.welsalia.wifi.view.activity.WifiTestActivity;
import com.welsalia.wifi.view.activity.WifiTestCfg;
import com.welsalia.wifi.view.adapter.DeviceScanAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The main screen, with the LAN scan on 127.0.0.0/30 (gateway 127.0.0.2). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Null until start(); a test that destroys the activity itself sets it back to null so
     * tearDown does not destroy it a second time.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;  // 127.0.0.1
        dhcp.netmask = 0xFCFFFFFF;    // 255.255.255.252
        dhcp.gateway = 0x0200007F;    // 127.0.0.2
        // Set before start() so the activity sees this network from its first setup.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        // Tests that never call start(), or that already destroyed the activity, leave this null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and makes the activity visible, so the
        // scan has already begun when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private RecyclerView.Adapter adapter() {
        return ((RecyclerView) activity.findViewById(R.id.device_recycleview)).getAdapter();
    }

    /** Binds row i as the RecyclerView would. */
    private View row(int i) {
        RecyclerView rv = activity.findViewById(R.id.device_recycleview);
        // Creating a holder of view type 0 and binding position i runs the adapter's own bind
        // code, so any row can be read whether or not it is on screen.
        RecyclerView.ViewHolder holder = adapter().createViewHolder(rv, 0);
        adapter().bindViewHolder(holder, i);
        return holder.itemView;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the list holds n rows. */
    private void waitForRows(int n) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s: the sleep gives scan threads time to post, and
        // idle() runs what they posted to the main looper.
        for (int i = 0; i < 200 && adapter().getItemCount() < n; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // assertEquals also fails if the count went past n, not only if it stayed short.
        assertEquals(n, adapter().getItemCount());
    }

    @Test
    public void showsThisPhoneFirstAndNotConnected() {
        start();
        // Only DHCP info is faked, with no connected network, so the SSID view shows its
        // not-connected text.
        assertEquals("未连接WiFi", text(activity.getWindow().getDecorView(), R.id.ssid));
        View first = row(0);
        // Row 0 is this phone, named by Build.MODEL and carrying the visible this-device tag.
        assertEquals(Build.MODEL, text(first, R.id.device_name));
        assertEquals("本机", text(first, R.id.device_tag));
        assertEquals(View.VISIBLE, first.findViewById(R.id.device_tag).getVisibility());
    }

    @Test
    public void loopbackScanAddsRowsAndCount() throws Exception {
        start();
        // Three rows: this phone plus the two loopback addresses that answered.
        waitForRows(3);
        assertEquals("3 台设备", text(activity.getWindow().getDecorView(), R.id.device_count));
        // Scan answers come back in no fixed order, so the router may be row 1 or row 2; r picks
        // it and 3 - r is the other row (r = 1 gives 2, r = 2 gives 1).
        int r = text(row(1), R.id.device_ip).equals("127.0.0.2") ? 1 : 2;
        assertEquals("127.0.0.1", text(row(3 - r), R.id.device_ip));
        View router = row(r);
        // The DHCP gateway gets the router tag, and with no vendor known its name is the
        // unknown-device text.
        assertEquals("路由器", text(router, R.id.device_tag));
        assertEquals("未知设备", text(router, R.id.device_name));
    }

    @Test
    public void scanButtonToastsDuringScanAndRescansAfterRing() throws Exception {
        start();
        waitForRows(3);
        View button = activity.findViewById(R.id.wifi_btn);
        // While the progress ring has not completed, a click only toasts and leaves the list at
        // its 3 rows.
        button.performClick();
        assertEquals("正在扫描，请稍候", ShadowToast.getTextOfLatestToast());
        assertEquals(3, adapter().getItemCount());

        ((NiceProgressBar) activity.findViewById(R.id.progressbar1)).setmSweepAnglePer(360f);
        // Cleared so the assertNull below sees only toasts raised by the next click.
        ShadowToast.reset();
        button.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        // A rescan empties the list and puts the scanning text in the count view until rows come
        // back.
        assertEquals(0, adapter().getItemCount());
        assertEquals("正在扫描设备…", text(activity.getWindow().getDecorView(), R.id.device_count));
        // The rescan ends with two rows, one fewer than after the first scan.
        waitForRows(2);
        // The new scan is running again, so a click once more only toasts.
        button.performClick();
        assertEquals("正在扫描，请稍候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingStopsTheProgressRun() throws Exception {
        start();
        // Destroyed by hand, then nulled so tearDown does not repeat it.
        controller.pause().stop().destroy();
        controller = null;
        // After one idle and a 200 ms wait the main looper must have nothing queued, so the
        // progress run stopped posting work once the activity was gone.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void menuAndFabOpenScreensAndAbout() {
        start();
        // getNextStartedActivity removes the intent it returns, so each assertion reads the start
        // caused by the click just before it.
        shadowOf(activity).clickMenuItem(R.id.action_config);
        assertEquals(WifiTestCfg.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.router);
        assertEquals(WifiTestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.floatingActionButton).performClick();
        assertEquals(WifiTestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        // The about item opens an AlertDialog, checked by its title.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("关于WifiTest说明", shadowOf(about).getTitle().toString());
    }

    @Test
    public void rowTapOpensDeviceInfoWithPort() throws Exception {
        // the scanner's first port (80, 443, 22, ...) open on 127.0.0.2: one taken already, or ours
        ServerSocket server = null;
        // Port 80 is the first port the scanner tries, per the comment above.
        int port = 80;
        try {
            server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.2"));
        } catch (java.net.BindException taken) {
            // a service of this machine listens there
        }
        // The server stays open only while the scan runs and is closed in finally even if
        // waitForRows fails; the port found is already held by the rows afterwards.
        try {
            start();
            waitForRows(3);
        } finally {
            if (server != null) {
                server.close();
            }
        }
        // Each of the three rows opens a dialog whose IP field matches that row's IP.
        for (int i = 0; i < 3; i++) {
            View r = row(i);
            r.performClick();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue(shown.isShowing());
            View dialog = shown.getWindow().getDecorView();
            assertEquals(text(r, R.id.device_ip), text(dialog, R.id.ip));
            // Row 0, this phone, shows model and manufacturer and an empty port text.
            if (i == 0) {
                assertEquals(Build.MODEL, text(dialog, R.id.host_name));
                assertEquals(Build.MANUFACTURER, text(dialog, R.id.vender));
                assertEquals("", text(dialog, R.id.portText));
            } else if (text(r, R.id.device_ip).equals("127.0.0.2")) {
                assertEquals(String.valueOf(port), text(dialog, R.id.portText));
            }
        }
    }

    @Test
    public void rowShowsVendorLogoAndName() {
        start();
        IP_MAC cisco = new IP_MAC("127.0.0.3", "00:00:0c:01:02:03");
        cisco.mManufacture = "Cisco Systems, Inc";
        List<IP_MAC> list = new ArrayList<>();
        list.add(cisco);
        ((RecyclerView) activity.findViewById(R.id.device_recycleview))
                .setAdapter(new DeviceScanAdapter(activity, list, "127.0.0.1", "127.0.0.2"));
        View r = row(0);
        assertEquals("Cisco Systems, Inc", text(r, R.id.device_name));
        assertEquals(View.GONE, r.findViewById(R.id.device_tag).getVisibility());
        ImageView logo = r.findViewById(R.id.device_logo);
        // The vendor's logo is set as a bitmap drawable.
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
    }
}
