/*
 * Static gate for the scheduled scan and update. Each start first checks whether the SDK
 * ScanManager is scanning or UpdateDbService is running, and stores the result as that job's
 * pending flag. runPendingScan and runPendingUpdate only retry the start, which clears the flag
 * when the job starts and keeps it set while the device is still busy.
 */
package com.nq.mdm.antivirusplugin.util;

import android.content.Context;
import android.content.Intent;

import com.nq.mdm.antivirusplugin.scan.VirusScanner;
import com.nq.mdm.antivirusplugin.service.UpdateDbService;
import com.nq.sdk.scan.impl.ScanManager;

/**
 * Runs the scheduled scan and update. One that finds a scan or an update running is kept pending
 * until "com.nq.mdm.scan.or.update.finish".
 */
public final class ScanController
{
    private static boolean scanPending;
    private static boolean updatePending;

    private ScanController()
    {
    }

    private static boolean busy(Context context)
    {
        return ScanManager.getInstance(context.getApplicationContext()).isScanning() || UpdateDbService.isRunning();
    }

    public static synchronized void startScan(Context context)
    {
        // The flag is overwritten on each call, so a start that succeeds also clears an earlier
        // pending state.
        scanPending = busy(context);
        if (!scanPending) {
            VirusScanner.create(null, context).start("scan_schedule");
        }
    }

    public static synchronized void startUpdate(Context context)
    {
        updatePending = busy(context);
        if (!updatePending) {
            context.startService(new Intent(context, UpdateDbService.class));
        }
    }

    public static synchronized boolean isScanPending()
    {
        return scanPending;
    }

    public static synchronized boolean isUpdatePending()
    {
        return updatePending;
    }

    public static void runPendingScan(Context context)
    {
        startScan(context);
    }

    public static void runPendingUpdate(Context context)
    {
        startUpdate(context);
    }
}
