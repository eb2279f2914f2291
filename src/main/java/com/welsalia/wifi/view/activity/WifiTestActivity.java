/*
 * Reads the test settings from preferences once in onCreate, builds the AP list from the system's
 * cached scan results, and waits for the start button. The start handler snapshots the checked
 * rows on the UI thread, then runs runTest on a new thread. For each AP, runTest goes through
 * createConfig, addNetwork, enableNetwork and waitConnected, optionally calls download, and then
 * calls removeNetwork. The rows are then handed back through runOnUiThread. The worker reads
 * wifiManager and the setting fields written in onCreate. Row clicks and the start button share
 * the static selection map on ApListAdapter, keyed by list position.
 */
package com.welsalia.wifi.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.welsalia.wifi.R;
import com.welsalia.wifi.view.adapter.ApListAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The router compatibility test. It lists the test APs (SSID starting with CompFlag) from the
 * last scan, and the start button connects to each checked one in turn on a worker thread, with
 * the keys of the "wificfg" preferences, then shows a PASS/FAIL row per AP.
 */
public class WifiTestActivity extends AppCompatActivity {

    /** The connection wait: WAIT_STEPS checks, WAIT_STEP_MS apart. */
    private static final int WAIT_STEPS = 20;
    /**
     * A connection attempt waits at most 20 × 500 ms = 10 s, so a WEP AP that needs the second key
     * can take about 20 s before any download.
     */
    private static final long WAIT_STEP_MS = 500;

    private ListView apListView;
    private Button startButton;
    private WifiManager wifiManager;
    SharedPreferences preferences;

    private String compFlag;
    private String WEP_KEY;
    private String WPA_KEY;
    private String testServer;
    private String compNum;
    private String WEP128_KEY;
    private String radius_username;
    private String radius_password;
    private boolean testServerOn;
    private boolean compNumOn;

    /**
     * The APs on screen as rows {SSID, capabilities, BSSID}, in list order: the test APs found,
     * and after a test the ones tested.
     */
    private ArrayList<Map<String, Object>> apList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifitest);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Same keys and defaults as WifiTestCfg.
        preferences = getSharedPreferences("wificfg", 0);
        compFlag = preferences.getString("CompFlag", "Comp");
        WEP_KEY = preferences.getString("WEP_KEY", "12345");
        WPA_KEY = preferences.getString("WPA_KEY", "123456789");
        testServer = preferences.getString("testServer", "http://192.168.0.1:8080/test.exe");
        compNum = preferences.getString("compNum", "22");
        WEP128_KEY = preferences.getString("WEP128_KEY", "1234567890123");
        radius_username = preferences.getString("radius_username", "testuser");
        radius_password = preferences.getString("radius_password", "testpw");
        try {
            // The checkbox settings are stored as strings: "0" gives false and any other integer
            // gives true. A non-numeric value throws, and the catch turns both options off, even
            // if only one of them was bad.
            testServerOn = Integer.valueOf(preferences.getString("testServerCheckBox", "0")) != 0;
            compNumOn = Integer.valueOf(preferences.getString("compNumCheckBox", "0")) != 0;
        } catch (Exception e) {
            testServerOn = false;
            compNumOn = false;
        }

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // No new scan is started here, so the list holds only what the last system scan found.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // The prefix match is case-sensitive, and hidden networks with a null SSID are
                // skipped.
                if (result.SSID != null && result.SSID.startsWith(compFlag)) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("SSID", result.SSID);
                    map.put("capabilities", result.capabilities);
                    map.put("BSSID", result.BSSID);
                    apList.add(map);
                }
            }
        }
        Log.i("wifitest", "测试AP数量：" + apList.size());
        // The count is compared as text. For example, compNum "22" with 20 APs found shows the
        // toast with 20 and 22. This is only a warning, and testing still proceeds.
        if (compNumOn && !compNum.equals(String.valueOf(apList.size()))) {
            DisplayToast(getString(R.string.ap_num_tip, apList.size(), compNum));
        }

        apListView = findViewById(R.id.apList);
        apListView.setAdapter(new ApListAdapter(this, apList, 0));
        // A tap on a row checks or unchecks it for the next test.
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter having set its ViewHolder as each row's tag.
                ApListAdapter.ViewHolder holder = (ApListAdapter.ViewHolder) view.getTag();
                holder.checkBox.toggle();
                // The stored flag follows the checkbox's state after toggling, so the start
                // handler reads exactly what the user sees.
                ApListAdapter.getIsSelected().put(position, holder.checkBox.isChecked());
            }
        });

        startButton = findViewById(R.id.startTest);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button stays disabled until the worker posts its results, so only one test
                // runs at a time from this screen.
                startButton.setEnabled(false);
                // The snapshot is built before the thread starts, so later edits to apList or the
                // selection do not change the running test.
                final ArrayList<Map<String, Object>> selected = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < apList.size(); i++) {
                    if (Boolean.TRUE.equals(ApListAdapter.getIsSelected().get(i))) {
                        selected.add(apList.get(i));
                    }
                }
                new Thread(new Runnable() {
                    public void run() {
                        final ArrayList<Map<String, Object>> testResults = runTest(selected);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The list now shows the tested APs, failures checked, so the
                                // next start tests those again.
                                apList = selected;
                                apListView.setAdapter(new ApListAdapter(WifiTestActivity.this,
                                        testResults, 1));
                                startButton.setEnabled(true);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Tests each AP in turn and returns rows {SSID, result}, result ending in PASS or FAIL. An AP
     * passes when it connects (a WEP AP with WEP_KEY, else with WEP128_KEY) and, with the test
     * server on, the download from it succeeds. The network is removed after.
     */
    private ArrayList<Map<String, Object>> runTest(ArrayList<Map<String, Object>> aps) {
        ArrayList<Map<String, Object>> testResults = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> ap : aps) {
            String ssid = ap.get("SSID").toString();
            String capabilities = ap.get("capabilities").toString();
            boolean wep = capabilities.contains("WEP");
            boolean pass = false;
            // A WEP AP first gets WEP_KEY. Every other AP gets WPA_KEY, which createConfig uses
            // only for PSK networks and ignores for EAP and open ones.
            int netId = wifiManager.addNetwork(createConfig(ssid, capabilities, wep ? WEP_KEY : WPA_KEY));
            // addNetwork returns -1 when the configuration is rejected. The AP is then recorded as
            // FAIL without any connection attempt.
            if (netId == -1) {
                Log.i("wifitest", ssid + " addNetwork失败");
            } else {
                // Passing true makes the system try this network in preference to the others.
                wifiManager.enableNetwork(netId, true);
                boolean connected = waitConnected(ssid);
                // The first WEP configuration is removed before the 128-bit key is added, so only
                // one copy of the network exists at a time.
                if (!connected && wep) {
                    wifiManager.removeNetwork(netId);
                    netId = wifiManager.addNetwork(createConfig(ssid, capabilities, WEP128_KEY));
                    if (netId != -1) {
                        wifiManager.enableNetwork(netId, true);
                        connected = waitConnected(ssid);
                    }
                }
                // The download runs only after a connection succeeds and only when the test server
                // option is on. If the option is off, connecting alone gives PASS.
                pass = connected && (!testServerOn || download(testServer));
                // netId can be -1 here when the retry's addNetwork failed, and in that case there
                // is nothing to remove.
                if (netId != -1) {
                    wifiManager.removeNetwork(netId);
                }
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("SSID", ssid);
            map.put("result", pass ? "PASS" : "FAIL");
            testResults.add(map);
            Log.i("wifitest", ssid + " " + map.get("result"));
        }
        return testResults;
    }

    /**
     * The branch is chosen by substring in order WEP, PSK, EAP, open. For example,
     * "[WPA2-PSK-CCMP][ESS]" takes the PSK branch, while "[WPA2-EAP-CCMP]" takes the PEAP/MSCHAPV2
     * branch with the radius credentials.
     */
    private WifiConfiguration createConfig(String ssid, String capabilities, String key) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (capabilities.contains("WEP")) {
            // A key in double quotes is taken as ASCII text. Both open and shared-key
            // authentication are allowed, so either kind of WEP AP can accept it.
            config.wepKeys[0] = "\"" + key + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (capabilities.contains("PSK")) {
            config.preSharedKey = "\"" + key + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (capabilities.contains("EAP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
            config.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
            config.enterpriseConfig.setIdentity(radius_username);
            config.enterpriseConfig.setPassword(radius_password);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /**
     * True once the connection info reports this SSID with the supplicant COMPLETED, checked
     * WAIT_STEPS times.
     */
    private boolean waitConnected(String ssid) {
        for (int i = 0; i < WAIT_STEPS; i++) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // getSSID returns the name in double quotes, so the comparison uses the quoted form.
            // COMPLETED means authentication has finished, not merely that the device has
            // associated.
            if (info != null && ("\"" + ssid + "\"").equals(info.getSSID())
                    && info.getSupplicantState() == SupplicantState.COMPLETED) {
                return true;
            }
            // SystemClock.sleep ignores interrupts, so this wait cannot be cut short.
            SystemClock.sleep(WAIT_STEP_MS);
        }
        Log.i("wifitest", ssid + " 连接超时");
        return false;
    }

    /**
     * Passes only on HTTP 200 with the whole body read.
     */
    private boolean download(String address) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            // Each timeout is 10 s, so a server that does not respond fails the AP instead of
            // blocking the worker indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, including redirects, counts as a failure.
            if (conn.getResponseCode() != 200) {
                Log.i("wifitest", address + " 返回 " + conn.getResponseCode());
                return false;
            }
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            // The body is read to the end and thrown away, and only its byte count is logged.
            while ((n = is.read(buffer)) != -1) {
                total += n;
            }
            is.close();
            Log.i("wifitest", address + " 下载 " + total + " 字节");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is released on every path, whether the result is success, a bad
            // status or an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 提示框
     *
     * @param info 提示内容
     */
    public void DisplayToast(String info) {
        Toast toast = Toast.makeText(this, info, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // finish runs first, and the result of the superclass's handling is then returned.
        return super.onSupportNavigateUp();
    }
}
