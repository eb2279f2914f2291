/*
 * Runs WifiTestActivity against a shadowed WifiManager that records each addNetwork call and fails
 * it for SSIDs containing "Bad". Each test sets the scan results, the current connection and the
 * "wificfg" preferences before setting the activity up, since the activity reads them then.
 * runTest presses start, waits until the activity swaps in a new list adapter, and returns the
 * results as a sorted SSID=PASS|FAIL string. A local HTTP server on an ephemeral port gives the
 * download check one path answering 200 and one answering 404.
 */
package com.welsalia.wifi.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welsalia.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiTestActivityTest.TestWifiManager.class)
public class WifiTestActivityTest {

    /** addNetwork fails for SSIDs holding "Bad"; each call's SSID and key are kept. */
    @Implements(WifiManager.class)
    public static class TestWifiManager extends ShadowWifiManager {
        /**
         * One entry per addNetwork call: the SSID as the activity set it, a space, then
         * preSharedKey or else wepKeys[0].
         */
        final List<String> added = new ArrayList<>();

        @Implementation
        protected int addNetwork(WifiConfiguration config) {
            added.add(config.SSID + " " + (config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0]));
            // -1 is addNetwork's failure value; every other SSID is passed to the base shadow so
            // the network is stored as configured.
            return config.SSID.contains("Bad") ? -1 : super.addNetwork(config);
        }
    }

    private final WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    private final TestWifiManager shadowWifi = Shadow.extract(wifi);

    private static ScanResult ap(String ssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // Every access point shares one BSSID.
        r.BSSID = "14:cc:20:00:00:01";
        r.capabilities = capabilities;
        return r;
    }

    private void scanAndConnect(String connected, ScanResult... aps) {
        shadowWifi.setScanResults(Arrays.asList(aps));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(connected);
        // A COMPLETED supplicant state with the given SSID makes that AP the one connected.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowWifi.setConnectionInfo(info);
    }

    /**
     * Takes key/value pairs in order and commits them at once so an activity set up afterwards
     * reads them.
     */
    private static void prefs(String... keyValues) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("wificfg", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            e.putString(keyValues[i], keyValues[i + 1]);
        }
        e.commit();
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Presses start, waits for the results: SSID=PASS|FAIL. */
    private static String runTest(WifiTestActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.apList);
        // The activity puts a new adapter on the list when results are ready, so waiting stops
        // once the adapter differs from this one, after at most 500 rounds of 20 ms, about 10 s.
        ListAdapter before = list.getAdapter();
        activity.findViewById(R.id.startTest).performClick();
        for (int i = 0; i < 500 && list.getAdapter() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TreeMap<String, String> results = new TreeMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // TextView02 holds a label, a full-width colon, then the result; the greedy pattern
            // keeps only what follows the last such colon. The TreeMap sorts by SSID, giving e.g.
            // "{CompBad=FAIL, CompOk=PASS}".
            results.put(row(list, i, R.id.TextView01), row(list, i, R.id.TextView02).replaceAll(".*：", ""));
        }
        return results.toString();
    }

    @Test
    public void listsOnlyApsWithCompFlagAndToastsWrongCount() {
        // CompFlag "Lab" selects SSIDs, and compNumCheckBox "1" turns on the check that 3 APs are
        // listed.
        prefs("CompFlag", "Lab", "compNumCheckBox", "1", "compNum", "3");
        scanAndConnect("none", ap("LabA", "[ESS]"), ap("CompB", "[ESS]"), ap("LabC", "[WPA2-PSK-CCMP][ESS]"));
        WifiTestActivity activity = Robolectric.setupActivity(WifiTestActivity.class);

        ListView list = activity.findViewById(R.id.apList);
        // LabA and LabC are listed; CompB is not.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("LabA", row(list, 0, R.id.TextView01));
        assertEquals("[WPA2-PSK-CCMP][ESS]", row(list, 1, R.id.TextView02));
        // Two listed against 3 expected raises the count toast.
        assertEquals(activity.getString(R.string.ap_num_tip, 2, "3"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectingApPassesFailedAddOrNoConnectionFails() throws Exception {
        // With no prefs set, the Comp SSIDs are listed and Other is not.
        scanAndConnect("CompOk", ap("CompOk", "[WPA2-PSK-CCMP][ESS]"), ap("CompBad", "[ESS]"),
                ap("CompWep", "[WEP][ESS]"), ap("CompSkip", "[ESS]"), ap("Other", "[ESS]"));
        WifiTestActivity activity = Robolectric.setupActivity(WifiTestActivity.class);
        ListView list = activity.findViewById(R.id.apList);
        // Clicking position 3 unchecks CompSkip, so it gets no result.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);

        // CompOk is the connected AP and passes; CompBad fails at addNetwork; CompWep is added but
        // never connected, so it fails.
        assertEquals("{CompBad=FAIL, CompOk=PASS, CompWep=FAIL}", runTest(activity));
        // The recorded calls: CompOk with its WPA key, CompBad with no key, and CompWep twice,
        // once per WEP key tried.
        assertEquals("[\"CompOk\" \"123456789\", \"CompBad\" null, \"CompWep\" \"12345\", "
                + "\"CompWep\" \"1234567890123\"]", shadowWifi.added.toString());
        // No network the run added is left configured.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertEquals("{CompBad=FAIL, CompWep=FAIL}", runTest(activity));
    }

    @Test
    public void downloadFromTestServerPassesOn200AndFailsOn404() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", x -> {
            // Declares and writes exactly 50000 bytes, so the client sees a complete 200 body.
            x.sendResponseHeaders(200, 50000);
            x.getResponseBody().write(new byte[50000]);
            // close() ends the exchange; /missing has no context, so the server answers it with
            // 404.
            x.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            scanAndConnect("CompOk", ap("CompOk", "[ESS]"));
            // testServerCheckBox "1" turns on the download from the testServer URL.
            prefs("testServerCheckBox", "1", "testServer", base + "/ok");
            assertEquals("{CompOk=PASS}", runTest(Robolectric.setupActivity(WifiTestActivity.class)));
            // Only the URL changes; the checkbox stays on from the earlier write.
            prefs("testServer", base + "/missing");
            // A new activity is set up so it reads the changed URL.
            assertEquals("{CompOk=FAIL}", runTest(Robolectric.setupActivity(WifiTestActivity.class)));
        } finally {
            // In finally so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
