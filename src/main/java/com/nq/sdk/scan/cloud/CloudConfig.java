package com.nq.sdk.scan.cloud;

/**
 * 疑似文件上传的参数 (上传地址中的 type 和 is_cracked).
 */
public final class CloudConfig {
    /** 上传类型, 系统属性 nq.cloud.uploadType */
    public static String uploadType = System.getProperty("nq.cloud.uploadType", "1");

    /** 设备是否已破解 (root) */
    public static String crackedFlag = CloudScanner.isDeviceRooted() ? "1" : "0";

    private CloudConfig() {
    }
}
