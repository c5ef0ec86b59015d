/*
 * Keeps scan history in the SDK's PrefsStore. The last scan date and time are read once when the
 * object is built, held in fields, and written back only by save(). The scan id and the three
 * request timings go straight to the store on each call, so setLastScanDate and setLastScanTime
 * change nothing stored until save() runs.
 */
package com.nq.sdk.scan.cloud.data;

import android.content.Context;

import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.PrefsStore;

/**
 * Scan history in the SDK settings: last scan date/time (kept by save()), the cloud scan id and
 * the cloud request timings (kept at once).
 */
public final class ScanHistory {
    private static final String LAST_SCAN_DATE = "scan_history_last_scan_date";
    private static final String LAST_SCAN_TIME = "scan_history_last_scan_time";
    private static final String SCAN_ID = "scan_history_scan_id";
    private static final String UPLOAD_START_TIME = "scan_history_upload_start_time";
    private static final String UPLOAD_TIME = "scan_history_upload_time";
    private static final String RESPONSE_TIME = "scan_history_response_time";

    /**
     * Store obtained from PrefsManager; every read and write in this class goes through it.
     */
    private final PrefsStore store;
    private String lastScanDate;
    private String lastScanTime;

    public ScanHistory(Context context) {
        store = PrefsManager.getInstance(context).store;
        // Loaded here so that calling save() with no setter call in between writes the stored
        // values back unchanged.
        lastScanDate = store.getString(LAST_SCAN_DATE);
        lastScanTime = store.getString(LAST_SCAN_TIME);
    }

    public void setLastScanDate(String date) {
        lastScanDate = date;
    }

    public void setLastScanTime(String time) {
        lastScanTime = time;
    }

    public void save() {
        store.putString(LAST_SCAN_DATE, lastScanDate);
        store.putString(LAST_SCAN_TIME, lastScanTime);
    }

    public void saveScanId(String scanId) {
        store.putString(SCAN_ID, scanId);
    }

    /**
     * Reads the store on each call instead of caching, so it returns the value last written under
     * SCAN_ID.
     */
    public String getScanId() {
        return store.getString(SCAN_ID);
    }

    public void saveUploadStartTime(String millis) {
        store.putString(UPLOAD_START_TIME, millis);
    }

    public void saveUploadTime(String millis) {
        store.putString(UPLOAD_TIME, millis);
    }

    public void saveResponseTime(String millis) {
        store.putString(RESPONSE_TIME, millis);
    }
}
