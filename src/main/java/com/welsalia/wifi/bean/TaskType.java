package com.welsalia.wifi.bean;

public enum  TaskType {
    SCREEN_ON,
    SCREEN_OFF,
    USER_PRESENT,
    CHECK_PLAYSTATUS,
    KEEPALIVE,

}
