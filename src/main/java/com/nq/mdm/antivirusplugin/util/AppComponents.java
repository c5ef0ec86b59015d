/*
 * A process-wide singleton receiver that init registers for the SDK's event broadcast.
 * THREAT_FOUND carries one ScanResult in "result" and SCAN_RESULT a list in "results"; each is
 * converted to an AppInfo and saved through AppScanStore. A "have_virus" broadcast limited to this
 * package follows. Any other event is logged and ignored.
 */
package com.nq.mdm.antivirusplugin.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.nq.mdm.antivirusplugin.db.AppScanStore;
import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.event.EventType;
import com.nq.sdk.scan.model.ScanResult;

import java.util.ArrayList;

/**
 * The app's receiver of the scan SDK's events: threats that real-time protection and the SDK's
 * own scans find are stored, and "have_virus" tells the scan screen.
 */
public final class AppComponents extends BroadcastReceiver
{
    private static AppComponents instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppComponents getInstance()
    {
        if (instance == null) {
            instance = new AppComponents();
        }
        return instance;
    }

    public void init(Application application)
    {
        IntentFilter filter = new IntentFilter(EventDispatcher.ACTION);
        // From Android 13, runtime receivers for non-system broadcasts need an export flag;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String event = intent.getStringExtra("event");
        Logger.debug("AppComponents", "sdk event " + event);
        ArrayList results = new ArrayList();
        if (EventType.THREAT_FOUND.name().equals(event)) {
            results.add(intent.getSerializableExtra("result"));
        } else if (EventType.SCAN_RESULT.name().equals(event) && intent.getSerializableExtra("results") != null) {
            results.addAll((ArrayList) intent.getSerializableExtra("results"));
        }
        for (Object o : results) {
            AppScanStore.save(context, AppScanStore.toAppInfo((ScanResult) o));
        }
        // A SCAN_RESULT without a list, or an unknown event, stores nothing and sends no
        // broadcast, so the scan screen status is left unchanged.
        if (!results.isEmpty()) {
            context.sendBroadcast(new Intent("have_virus").setPackage(context.getPackageName()));
        }
    }
}
