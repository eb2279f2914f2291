/*
 * Checks two properties of IP_MAC. Equality looks only at the IP, so List.contains matches a
 * device with another MAC. A device list also survives a Bundle written to a Parcel and read back,
 * keeping all five fields.
 */
package com.welsalia.wifi.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IP_MACTest {

    @Test
    public void devicesAreEqualByIpOnly() {
        List<IP_MAC> list = new ArrayList<>();
        list.add(new IP_MAC("127.0.0.1", null));
        // Same IP, different MAC: contains is true. A different IP with the same null MAC is not
        // found.
        assertTrue(list.contains(new IP_MAC("127.0.0.1", "14:cc:20:0a:0b:0c")));
        assertFalse(list.contains(new IP_MAC("127.0.0.2", null)));
    }

    @Test
    public void listSurvivesParcelInBundle() {
        IP_MAC full = new IP_MAC("127.0.0.2", "14:cc:20:0a:0b:0c");
        full.mManufacture = "TP-LINK TECHNOLOGIES CO.,LTD.";
        full.mDeviceName = "router";
        full.mPortString = "127.0.0.2:80";
        ArrayList<IP_MAC> list = new ArrayList<>();
        list.add(full);
        list.add(new IP_MAC("127.0.0.1", null));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("deviceList", list);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        // readBundle gets IP_MAC's class loader so the Parcelables inside the bundle can be
        // created when the list is unmarshalled.
        ArrayList<IP_MAC> back = parcel.readBundle(IP_MAC.class.getClassLoader())
                .getParcelableArrayList("deviceList");
        parcel.recycle();

        assertEquals(2, back.size());
        IP_MAC first = back.get(0);
        assertEquals("127.0.0.2|14:cc:20:0a:0b:0c|TP-LINK TECHNOLOGIES CO.,LTD.|router|127.0.0.2:80",
                first.mIp + "|" + first.mMac + "|" + first.mManufacture + "|" + first.mDeviceName + "|" + first.mPortString);
        assertEquals("127.0.0.1", back.get(1).mIp);
        // mPortString was never set on the second device, yet it comes back as an empty string,
        // not null.
        assertEquals("", back.get(1).mPortString);
    }
}
