/*
 * Only constants. XML names are case-sensitive, so the tag and attribute strings must match the
 * server's spelling exactly; the log file name starts with "/" so it can be appended to a
 * directory path.
 */
package com.nq.sdk.net.protocol;

/**
 * 云端报文的标签、属性名和本地记录文件名.
 */
public final class Constants {
    public static final String TAG_FORBIDDEN_ITEM = "ForbiddenItem";
    public static final String TAG_SCAN_ITEM = "ScanItem";
    public static final String TAG_NAME = "Name";
    public static final String TAG_PROMPT = "Prompt";

    public static final String ATTR_KEY = "key";
    public static final String ATTR_VALUE = "value";
    public static final String ATTR_FLAG = "flag";
    public static final String ATTR_MESSAGE = "message";
    public static final String ATTR_NEED_UPLOAD = "needUpload";
    public static final String ATTR_CATEGORY = "category";

    /** 恶意网址访问记录, 位于 files 目录 */
    public static final String WEBSITE_LOG_FILE = "/malicious_website_log.csv";

    private Constants() {
    }
}
