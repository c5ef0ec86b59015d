package com.nq.sdk.common;

/**
 * Server addresses of the SDK. Each is a setting: the system property named beside it, else
 * this machine.
 */
public final class ServerConfig {
    public static String cloudServer = System.getProperty("nq.cloud.server", "http://127.0.0.1:18081/cloud");
    public static String URL_CHECK_SERVER = System.getProperty("nq.urlcheck.server", "http://127.0.0.1:18082/urlcheck?");

    private ServerConfig() {
    }
}
