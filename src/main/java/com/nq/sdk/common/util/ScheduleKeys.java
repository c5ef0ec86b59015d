/*
 * Each constant's string equals its field name, and that string is the key actually stored, so
 * changing one leaves values saved under the old key unread.
 */
package com.nq.sdk.common.util;

/**
 * Keys of the scan schedule and cloud settings in PrefsManager.
 */
public final class ScheduleKeys {
    public static final String newinstallapk = "newinstallapk";
    public static final String cloudscanstate = "cloudscanstate";
    public static final String schedule_scan_need_retry = "schedule_scan_need_retry";
    public static final String upload_suspect_2_server_url = "upload_suspect_2_server_url";
    public static final String cloud_report_apk_need_retry = "cloud_report_apk_need_retry";

    private ScheduleKeys() {
    }
}
