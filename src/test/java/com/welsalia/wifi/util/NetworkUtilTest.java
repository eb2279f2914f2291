/*
 * Checks that NetworkUtil.getGateWayIp turns WifiManager's integer gateway, which holds the first
 * octet in its lowest byte, into dotted text with the first octet first.
 */
package com.welsalia.wifi.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void gatewayIsDottedFirstOctetFirst() {
        Context context = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        // Low byte first: 0x7F, 0x00, 0x00, 0x01 gives 127.0.0.1. Reading from the high byte would
        // give 1.0.0.127.
        dhcp.gateway = 0x0100007F;   // 127.0.0.1 as WifiManager gives it
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        assertEquals("127.0.0.1", NetworkUtil.getGateWayIp(context));
    }
}
