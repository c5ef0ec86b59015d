/*
 * Holds mutable static network settings. The WAP proxy values are read from system properties
 * once, when the class loads.
 */
package com.obvivex.seccom;

public class NetConfig {

    public static int timeoutMillis = 30000;

    /** WAP 网关代理: 设置项 seccom.wap.proxy.host / seccom.wap.proxy.port, 默认运营商网关 10.0.0.172:80 */
    public static String wapProxyHost = System.getProperty("seccom.wap.proxy.host", "10.0.0.172");
    public static int wapProxyPort = Integer.getInteger("seccom.wap.proxy.port", 80);

}
