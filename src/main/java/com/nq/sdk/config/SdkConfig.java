package com.nq.sdk.config;

/**
 * SDK 设置. testMode (系统属性 nq.sdk.testMode): 云端应答中 Apk 的 id 是包名, 而不是请求列表中的序号.
 */
public final class SdkConfig {
    public static boolean testMode = Boolean.getBoolean("nq.sdk.testMode");

    private SdkConfig() {
    }
}
