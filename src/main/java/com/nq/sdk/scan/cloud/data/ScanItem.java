/*
 * Plain holder for one rule's key, value and flag. setScanKey writes the same field as setKey, so
 * whichever runs last wins.
 */
package com.nq.sdk.scan.cloud.data;

/**
 * 云端下发的一项规则 (禁止项、扫描项或危险类别): 键、值和标志.
 */
public class ScanItem {
    private String key;
    private String value;
    private String flag;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** 扫描项的键 */
    public void setScanKey(String scanKey) {
        this.key = scanKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
