package com.welsalia.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MacInfo implements Parcelable {

    public String mManufacture;//制造商名称Manufacturer
    public String mMac;//mac地址
    public String mAddress;

    public String mDeviceName;

    /**
     * Leaves every field null.
     */
    public MacInfo() {

    }

    public MacInfo(String mac, String manufacture, String address) {
        this.mManufacture = manufacture;
        this.mMac = mac;
        this.mAddress = address;
    }

    /**
     * Equality uses manufacturer, MAC and address. mDeviceName is ignored, and this object's three
     * fields must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MacInfo info = (MacInfo) obj;
        return mManufacture.equals(info.mManufacture) && mMac.equals(info.mMac) && mAddress.equals(info.mAddress);
    }

    @Override
    public int hashCode() {
        // Sum of the three field hashes. Objects that are equal have equal fields, and so equal
        // sums.
        return mManufacture.hashCode() + mMac.hashCode() + mAddress.hashCode();
    }

    @Override
    public String toString() {
        return "MacInfo{" +
                "mManufacture='" + mManufacture + '\'' +
                ", mMac='" + mMac + '\'' +
                ", mAddress='" + mAddress + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order address, MAC, manufacturer. mDeviceName is not written.
        dest.writeString(mAddress);
        dest.writeString(mMac);
        dest.writeString(mManufacture);
    }

    public static final Parcelable.Creator<MacInfo> CREATOR = new Parcelable.Creator<MacInfo>() {
        public MacInfo createFromParcel(Parcel in) {
            MacInfo macInfo = new MacInfo();
            macInfo.mAddress = in.readString();
            macInfo.mMac = in.readString();
            macInfo.mManufacture = in.readString();
            return macInfo;
        }

        public MacInfo[] newArray(int size) {
            return new MacInfo[size];
        }
    };
}
