package com.welsalia.wifi.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Scans of 127.0.0.0/30 (hosts 127.0.0.1 and 127.0.0.2): loopback only. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceScanManager manager = new DeviceScanManager();
    private final List<IP_MAC> found = new ArrayList<>();
    /**
     * Asserts that each result arrives on the main looper, so a delivery straight from a worker
     * thread fails the test.
     */
    private final DeviceScanResult collect = new DeviceScanResult() {
        @Override
        public void deviceScanResult(IP_MAC result) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            found.add(result);
        }
    };
    private ServerSocket server;

    @Before
    public void setUp() {
        setDhcp(0x0100007F, 0xFCFFFFFF);   // 127.0.0.1 / 255.255.255.252, first octet lowest
    }

    @After
    public void tearDown() throws Exception {
        // Stopping in tearDown keeps a running scan from posting into later tests. The listening
        // socket, if one was opened, is closed too.
        manager.stopScan();
        if (server != null) {
            server.close();
        }
    }

    private void setDhcp(int ip, int netmask) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip;
        dhcp.netmask = netmask;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Runs the main looper for about ms milliseconds of real time while the probes run. */
    private void runMainLooper(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the background probes real time. The idle after the loop delivers
            // anything posted during the last sleep.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits at most 20 s in 50 ms slices. On timeout it returns with fewer results, so the
     * caller's count assertion reports the shortfall.
     */
    private void awaitFound(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (found.size() < count && System.currentTimeMillis() < end) {
            runMainLooper(50);
        }
    }

    /** The first listed port open on 127.0.0.2: one already listening, else one we listen on. */
    private int listenOn127002() throws Exception {
        InetAddress host = InetAddress.getByName("127.0.0.2");
        // Each listed port is first tried as a client with a 300 ms timeout. An existing listener
        // counts as open, and binding that port would fail anyway. If neither connect nor bind
        // works, the loop moves to the next port.
        for (int port : DeviceScanManager.PORTS) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 300);
                return port;
            } catch (Exception notOpen) {
                // free: listen on it
            }
            try {
                server = new ServerSocket(port, 50, host);
                return port;
            } catch (Exception taken) {
                // try the next listed port
            }
        }
        throw new AssertionError("no listed port free on 127.0.0.2");
    }

    @Test
    public void scanDeliversBothHostsOnceOnMainThreadWithOpenPort() throws Exception {
        int port = listenOn127002();
        manager.startScan(context, collect);
        awaitFound(2);
        // Pumping for another 500 ms after the second result lets any duplicate delivery show up
        // in the count.
        runMainLooper(500);   // nothing more may come

        assertEquals(2, found.size());
        Map<String, IP_MAC> byIp = new HashMap<>();
        for (IP_MAC device : found) {
            byIp.put(device.mIp, device);
        }
        assertTrue(byIp.containsKey("127.0.0.1"));
        // The open port is reported as "ip:port" in mPortString.
        assertEquals("127.0.0.2:" + port, byIp.get("127.0.0.2").mPortString);
    }

    @Test
    public void stopScanDropsPendingResultsAndScanCanStartAgain() throws Exception {
        manager.startScan(context, collect);
        // The looper is not pumped during this sleep, so finished probes leave their results
        // queued. stopScan must discard them, and the following start must still deliver both
        // hosts.
        Thread.sleep(1000);   // probes finish and post while the main looper is paused
        manager.stopScan();
        runMainLooper(500);
        assertEquals(0, found.size());

        manager.startScan(context, collect);
        awaitFound(2);
        assertEquals(2, found.size());
    }

    @Test
    public void noWifiAddressMeansNoScan() throws Exception {
        // A zero address means no Wi-Fi address, so no result may arrive within a second.
        setDhcp(0, 0);
        manager.startScan(context, collect);
        runMainLooper(1000);
        assertEquals(0, found.size());
    }

    @Test
    public void vendorLookupByFirstThreeOctets() {
        // Only the first three octets, 14:cc:20, pick the vendor. The second MAC matches no entry
        // and gives null.
        assertEquals("TP-LINK TECHNOLOGIES CO.,LTD.", manager.getManufacture(context, "14:cc:20:0a:0b:0c"));
        assertNull(manager.getManufacture(context, "02:00:00:0a:0b:0c"));
    }
}
