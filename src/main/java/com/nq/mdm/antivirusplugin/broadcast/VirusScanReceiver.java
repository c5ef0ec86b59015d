/*
 * Central receiver for the plugin's broadcasts, dispatching on the intent action. Boot and
 * config-update broadcasts start ConfigUpdateService. Scan and update alarms start their work
 * through ScanController and then schedule the next alarm of the same type from the stored config,
 * which keeps each alarm chain going. Package removals clear the matching stored scan entry and
 * announce it. The enable and disable broadcasts show toasts. A finish broadcast starts whichever
 * deferred job is pending, checking the update before the scan.
 */
package com.nq.mdm.antivirusplugin.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nq.mdm.antivirusplugin.R;
import com.nq.mdm.antivirusplugin.alarm.AlarmScheduler;
import com.nq.mdm.antivirusplugin.db.AppScanStore;
import com.nq.mdm.antivirusplugin.task.AppActionEvent;
import com.nq.mdm.antivirusplugin.util.ConfigParser;
import com.nq.mdm.antivirusplugin.util.EventPoster;
import com.nq.mdm.antivirusplugin.util.Logger;
import com.nq.mdm.antivirusplugin.util.PreferenceHelper;
import com.nq.mdm.antivirusplugin.util.ScanController;
import com.nq.mdm.antivirusplugin.util.ToastHelper;
import com.nq.mdm.antivirusplugin.model.Alarm;
import com.nq.mdm.antivirusplugin.model.AppInfo;
import com.nq.mdm.antivirusplugin.model.ScanConfig;
import com.nq.mdm.antivirusplugin.service.ConfigUpdateService;

public class VirusScanReceiver extends BroadcastReceiver
{

    public VirusScanReceiver()
    {
    }

    private static void setupAlarm(Context context, int type)
    {
        // The config is read from the antivirus_config preference each time. If ConfigParser
        // returns null, no alarm is set and the chain for that type stops.
        String config = PreferenceHelper.getInstance(context).getString("antivirus_config");
        ScanConfig scanConfig = ConfigParser.parse(config);
        if(scanConfig != null)
        {
            Alarm alarm;
            // Type 1 pairs the config cycle with the scan time, and any other type pairs it with
            // the update time. The type is copied onto the Alarm so AlarmScheduler picks the
            // matching broadcast action.
            if(type == 1)
            {
                alarm = new Alarm(scanConfig.getCycle(), scanConfig.getScanTime());
            } else
            {
                alarm = new Alarm(scanConfig.getCycle(), scanConfig.getUpdateTime());
            }
            alarm.type = type;
            AlarmScheduler.scheduleAlarm(context, alarm);
        }
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("android.intent.action.BOOT_COMPLETED".equals(action))
        {
            Log.d("VirusScanReceiver", "开机广播 ");
            context.startService(new Intent(context, ConfigUpdateService.class));
        } else
        if("com.nq.mdm.antivirus.broadcast.scanvirus".equals(action))
        {
            // The scan starts before rescheduling, and every scan alarm does both; the update
            // branch follows the same order.
            ScanController.startScan(context);
            setupAlarm(context, 1);
        } else
        if("com.nq.mdm.antivirus.broadcast.update.virus.db".equals(action))
        {
            ScanController.startUpdate(context);
            setupAlarm(context, 2);
        } else
        if("com.nq.enterprise.sdk.appconfigupdate.com.nq.mdm.antivirusplugin".equals(action))
        {
            Log.d("VirusScanReceiver", "收到更新广播");
            context.startService(new Intent(context, ConfigUpdateService.class));
        } else
        if("android.intent.action.PACKAGE_REMOVED".equals(action))
        {
            String data = intent.getDataString();
            // The data string has the form package:name, and the text after the first colon is
            // kept. For example, package:com.example.app yields com.example.app.
            String packageName = data.substring(1 + data.indexOf(":"));
            Logger.info("VirusScanReceiver", (new StringBuilder("收到的卸载包")).append(packageName).toString());
            // Removal of this plugin's own package is ignored, and so is the removal half of an
            // update, which the system marks as replacing.
            if(!context.getPackageName().equals(packageName) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            {
                // Only packages with a stored scan entry are handled. The entry's path is passed
                // to AppScanStore.remove together with the package name.
                AppInfo appInfo = AppScanStore.findByPackage(context, packageName);
                if(appInfo != null)
                {
                    AppScanStore.remove(context, packageName, appInfo.getPath());
                    // The com.refresh.virus broadcast carries the removed package name, and action
                    // "1" is posted as when a file is deleted from the list.
                    Intent refreshIntent = new Intent("com.refresh.virus");
                    refreshIntent.putExtra("packageName", packageName);
                    context.sendBroadcast(refreshIntent);
							EventPoster.post(new AppActionEvent(context, "1", appInfo));
                }
            }
        } else
        if("com.nq.antivirus.broascast.disabled".equals(action))
        {
            ToastHelper.show(context, R.string.toast_antivirus_disabled);
        } else
        if("com.nq.antivirus.broascast.enabled".equals(action))
        {
            ToastHelper.show(context, R.string.toast_antivirus_enabled);
        } else
        if("com.nq.mdm.scan.or.update.finish".equals(action))
        {
            // A pending update takes precedence over a pending scan, and each finish broadcast
            // starts at most one deferred job.
            if(ScanController.isUpdatePending())
            {
                ScanController.runPendingUpdate(context);
            } else
            if(ScanController.isScanPending())
            {
                ScanController.runPendingScan(context);
            }
        }
    }

}
