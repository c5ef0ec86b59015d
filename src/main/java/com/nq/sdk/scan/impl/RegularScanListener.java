/*
 * Runs the periodic scan and reacts to its outcome. startRegularScan sends REGULAR_SCAN_START and
 * asks the shared ScanManager for a SCAN_PERIOD scan, with this object as the callback. While the
 * scan runs, onFileScanned counts files and threats. onScanError and onScanFinished set a retry
 * flag in preferences when the cloud check fails or the scan ends without COMPLETE. At the end the
 * last scan time is saved, and the flag decides whether the results are dispatched or
 * REGULAR_SCAN_CANCEL is sent.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.os.Handler;

import com.jallaren.date.NqDate;
import com.nq.sdk.common.util.CollectionUtil;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.ScheduleKeys;
import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.event.EventType;
import com.nq.sdk.scan.callback.ScanCallback;
import com.nq.sdk.scan.cloud.data.ScanHistory;
import com.nq.sdk.scan.model.ScanError;
import com.nq.sdk.scan.model.ScanResult;
import com.nq.sdk.scan.model.ScanType;

import java.util.ArrayList;

/**
 * 定时扫描监听函数
 * 
 * 
 */
public final class RegularScanListener implements ScanCallback {
    /**
     * Static, so it is shared by every instance; it is zeroed at startRegularScan and replaced by
     * the item count in onScanFinished.
     */
    public static int scanCount = 0; // 扫描到的文件总个数
    public int threatCount; // 扫描到威胁的总个数
    private Context context = null;
    private ScanManager scanManager = null;
    private Handler handler = null;

    public RegularScanListener(Context ctx, Handler handler) {
        context = ctx;
        this.handler = handler;
        scanManager = ScanManager.getInstance(context);

    }

    @Override
    public void onFileScanned(int index, int threatType, String fileName, String filePath, ScanResult item) {
        if (item != null) {
            scanCount++;
        }
        // Only threat type 2 adds to threatCount.
        if (threatType == 2) {
            threatCount++;
        }
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanStop() {

    }

    /**
     * 扫描结束后记录扫描时间并分发扫描结果
     */
    @Override
    public void onScanFinished(ScanError error, ArrayList items) {
        // Any outcome other than COMPLETE, including a stop, marks the scheduled scan for retry.
        if (error != ScanError.COMPLETE) {
            PrefsManager.getInstance(context).store.putBoolean(ScheduleKeys.schedule_scan_need_retry, true);
        }
        // The per-file tally is replaced by the size of the final list, or 0 when the list is
        // empty or null.
        scanCount = 0;
        if (!CollectionUtil.isEmpty(items)) {
            scanCount = items.size();
        }
        // The scan time is saved on every finish, even one that is then reported as cancelled.
        ScanHistory mScanHistory = new ScanHistory(context);
        mScanHistory.setLastScanTime(NqDate.getDate());
        mScanHistory.save();
        // The flag is read back with a default of true, so if the key was never stored the run
        // counts as cancelled and no results are dispatched.
        boolean shouldCancelScan = PrefsManager.getInstance(context).store.getBoolean(
                ScheduleKeys.schedule_scan_need_retry, true);
        if (!shouldCancelScan) {
            EventDispatcher.notifyScanResult(context, ScanType.SCAN_PERIOD, items);
        }
        else {
            EventDispatcher.sendEvent(context, EventType.REGULAR_SCAN_CANCEL);
        }
    }

    @Override
    public void onScanError(final ScanError error) {
        if (error == ScanError.ERR_CLOUD_FAILURE) {
            PrefsManager.getInstance(context).store.putBoolean(ScheduleKeys.schedule_scan_need_retry, true);
        }
    }

    public void startRegularScan() {
        scanCount = 0; // 每次扫描都将该标志位置为 0
        // A scan already in progress is left alone and no start event is sent; prepare must run
        // before startScan.
        if (!scanManager.isScanning()) {
            scanManager.prepare();
            EventDispatcher.sendEvent(context, EventType.REGULAR_SCAN_START);
            scanManager.startScan(ScanType.SCAN_PERIOD, handler, this);
        }
    }
}
