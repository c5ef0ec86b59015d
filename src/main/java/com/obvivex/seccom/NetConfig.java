package com.obvivex.seccom;

public class NetConfig {

    /**
     * 30 seconds. Non-final, so it can be changed at runtime.
     */
    public static int timeoutMillis = 30000;

    /** WAP 网关代理: 设置项 seccom.wap.proxy.host / seccom.wap.proxy.port, 默认本机 */
    public static String wapProxyHost = System.getProperty("seccom.wap.proxy.host", "127.0.0.1");
    public static int wapProxyPort = Integer.getInteger("seccom.wap.proxy.port", 80);

}
