package com.obvivex.seccom;

public class NetConfig {

    /**
     * 30 seconds. Non-final, so it can be changed at runtime.
     */
    public static int timeoutMillis = 30000;

}
