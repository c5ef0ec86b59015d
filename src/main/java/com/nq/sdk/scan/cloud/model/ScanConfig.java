package com.nq.sdk.scan.cloud.model;

import java.util.ArrayList;

/**
 * 云端校验、清理、删除和上报请求的对象: 这些应用 (ApkInfo) 随请求发送.
 */
public final class ScanConfig {
    public final ArrayList apps = new ArrayList();
}
