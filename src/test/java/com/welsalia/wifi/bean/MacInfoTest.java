/*
 * Writes a MacInfo to a Parcel, rewinds, reads it back through CREATOR, and checks equality and
 * the address field.
 */
package com.welsalia.wifi.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MacInfoTest {

    @Test
    public void parcelRoundTripKeepsEveryWrittenField() {
        MacInfo info = new MacInfo("00:1B:21:AA:BB:CC", "Intel Corporate", "192.0.2.7");
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Reading starts at the current position, which is at the end after writing, so the parcel
        // must be rewound first.
        parcel.setDataPosition(0);

        MacInfo back = MacInfo.CREATOR.createFromParcel(parcel);

        assertEquals(info, back);
        assertEquals("192.0.2.7", back.mAddress);
        parcel.recycle();
    }
}
