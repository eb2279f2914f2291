package com.welsalia.wifi;

public class Value {


    /**
     * A compile-time constant, so it cannot be switched on at run time.
     */
    private static final boolean printLog = false;
}
