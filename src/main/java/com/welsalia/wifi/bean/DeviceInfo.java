package com.welsalia.wifi.bean;

/**
 * Plain mutable holder. All fields are public and start null.
 */
public class DeviceInfo {
    public String mDeviceName;
    public String mDeviceIp;
    public String mDeviceMac;
}
