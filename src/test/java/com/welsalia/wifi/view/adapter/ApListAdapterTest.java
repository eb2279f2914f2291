/*
 * Checks that ApListAdapter builds rows from maps of SSID, capabilities and BSSID, picks a router
 * logo from the vendor of the BSSID, checks each row's box, and clears the logo when a recycled
 * row's BSSID has no known vendor.
 */
package com.welsalia.wifi.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsalia.wifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApListAdapterTest {

    /**
     * Uses the map keys the adapter reads.
     */
    private static Map<String, Object> row(String ssid, String bssid) {
        Map<String, Object> map = new HashMap<>();
        map.put("SSID", ssid);
        map.put("capabilities", "[ESS]");
        map.put("BSSID", bssid);
        return map;
    }

    @Test
    public void logoComesFromTheVendorOfTheBssid() {
        ApListAdapter adapter = new ApListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(row("CompA", "14:cc:20:01:02:03"), row("CompB", "02:00:00:01:02:03"))), 0);

        View tpLink = adapter.getView(0, null, null);
        // getManufacture maps the BSSID to a vendor, and getManufactureLogo maps that vendor to
        // the logo name "tplink".
        assertEquals("tplink", adapter.getManufactureLogo(adapter.getManufacture("14:cc:20:01:02:03")));
        assertNotNull(((ImageView) tpLink.findViewById(R.id.routerLogo)).getDrawable());
        // A new row's checkbox is checked.
        assertTrue(((CheckBox) tpLink.findViewById(R.id.CheckBox01)).isChecked());
        // Passing row 0's view as convertView reuses it, so the logo must be cleared rather than
        // left over from the first row.
        View unknown = adapter.getView(1, tpLink, null);   // the row recycled
        assertEquals("CompB", ((TextView) unknown.findViewById(R.id.TextView01)).getText().toString());
        assertNull(((ImageView) unknown.findViewById(R.id.routerLogo)).getDrawable());
    }
}
