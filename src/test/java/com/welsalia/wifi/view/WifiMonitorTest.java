package com.welsalia.wifi.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.welsalia.wifi.R;
import com.welsalia.wifi.sd.IP_MAC;
import com.welsalia.wifi.view.activity.AboutActivity;
import com.welsalia.wifi.view.activity.DeviceScanActivity;
import com.welsalia.wifi.view.activity.MainActivity;
import com.welsalia.wifi.view.activity.MonitorDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** WifiRecevier's connect flow and the monitor dialog it opens. */
@RunWith(RobolectricTestRunner.class)
public class WifiMonitorTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;     // 127.0.0.1
        dhcp.netmask = 0xFCFFFFFF;       // 255.255.255.252
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    private void topTask(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private void wifi(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the loopback scan finish, then 6 s of looper time pass. */
    private Intent connectAndWait() throws InterruptedException {
        wifi(NetworkInfo.State.DISCONNECTED);
        wifi(NetworkInfo.State.CONNECTED);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void connectInBackgroundOpensMonitorOnce() throws Exception {
        topTask("com.android.launcher");
        Intent started = connectAndWait();
        assertEquals(MonitorDialogActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<IP_MAC> list = started.getParcelableArrayListExtra("deviceList");
        assertTrue(list.contains(new IP_MAC("127.0.0.1", null)));
        assertTrue(list.contains(new IP_MAC("127.0.0.2", null)));

        wifi(NetworkInfo.State.CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noMonitorOverSettingsOrInForeground() throws Exception {
        topTask("com.android.settings");
        assertNull(connectAndWait());

        topTask("com.android.launcher");
        Robolectric.buildActivity(AboutActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        assertNull(connectAndWait());
    }

    private MonitorDialogActivity monitor(IP_MAC... devices) {
        Intent intent = new Intent(app, MonitorDialogActivity.class)
                .putParcelableArrayListExtra("deviceList", new ArrayList<>(java.util.Arrays.asList(devices)));
        return Robolectric.buildActivity(MonitorDialogActivity.class, intent).setup().get();
    }

    private static IP_MAC cisco() {
        IP_MAC d = new IP_MAC("127.0.0.2", "00:00:0C:12:34:56");
        d.mManufacture = "Cisco Systems, Inc";
        return d;
    }

    @Test
    public void okOpensDeviceScanWithList() {
        MonitorDialogActivity a = monitor(cisco());
        assertEquals(View.GONE, a.findViewById(R.id.dangerImage).getVisibility());
        a.findViewById(R.id.dialog_ok).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Collections.singletonList(cisco()), next.getParcelableArrayListExtra("deviceList"));
        assertEquals("MonitorDialogActivity", next.getStringExtra("fromActivity"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelAndBackOpenMain() {
        MonitorDialogActivity a = monitor(cisco());
        a.findViewById(R.id.dialog_cancel).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MonitorDialogActivity", next.getStringExtra("fromActivity"));
        assertTrue(a.isFinishing());

        a = monitor();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void logoShowsVendorAndOpensMainWithDevice() {
        MonitorDialogActivity a = monitor(cisco());
        RecyclerView list = a.findViewById(R.id.moinitor_logo_recyclerview);
        View item = list.getChildAt(0);
        assertNotNull(((android.widget.ImageView) item.findViewById(R.id.id_index_gallery_item_image)).getDrawable());
        item.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cisco().mMac, ((IP_MAC) next.getParcelableExtra("ipMacInfo")).mMac);
        assertTrue(a.isFinishing());
    }

    @Test
    public void noDevicesShowsWarning() {
        MonitorDialogActivity a = monitor();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dangerImage).getVisibility());
        assertNull(((RecyclerView) a.findViewById(R.id.moinitor_logo_recyclerview)).getAdapter());
    }
}
