package com.nq.sdk.common;

/**
 * 调试开关, 由系统属性 nq.sdk.debug 设置.
 */
public final class DebugConfig {
    public static boolean isDebug = Boolean.getBoolean("nq.sdk.debug");

    private DebugConfig() {
    }
}
