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

    /**
     * Schedules the next alarm from the stored config. Type 1 uses the scan time and any other
     * type the update time. Nothing is scheduled when parse returns null.
     */
    private static void setupAlarm(Context context, int i)
    {
        String s = PreferenceHelper.getInstance(context).getString("antivirus_config");
        new ConfigParser(context);
        ScanConfig scanconfig = ConfigParser.parse(s);
        if(scanconfig != null)
        {
            Alarm alarm;
            if(i == 1)
            {
                alarm = new Alarm(scanconfig.getCycle(), scanconfig.getScanTime());
            } else
            {
                alarm = new Alarm(scanconfig.getCycle(), scanconfig.getUpdateTime());
            }
            alarm.type = i;
            AlarmScheduler.scheduleAlarm(context, alarm);
        }
    }

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if("android.intent.action.BOOT_COMPLETED".equals(s))
        {
            Log.d("VirusScanReceiver", "开机广播 ");
            // After boot, and again on an app config update, ConfigUpdateService is started to
            // refresh the config.
            context.startService(new Intent(context, ConfigUpdateService.class));
        } else
        if("com.nq.mdm.antivirus.broadcast.scanvirus".equals(s))
        {
            ScanController.startScan(context);
            // Each firing schedules the following one, because set and setExact alarms fire only
            // once.
            setupAlarm(context, 1);
        } else
        if("com.nq.mdm.antivirus.broadcast.update.virus.db".equals(s))
        {
            ScanController.startUpdate(context);
            // Same pattern as the scan alarm, but for the database update.
            setupAlarm(context, 2);
        } else
        if("com.nq.enterprise.sdk.appconfigupdate.com.nq.mdm.antivirusplugin".equals(s))
        {
            Log.d("VirusScanReceiver", "收到更新广播");
            context.startService(new Intent(context, ConfigUpdateService.class));
        } else
        if("android.intent.action.PACKAGE_REMOVED".equals(s))
        {
            String s1 = intent.getDataString();
            // The data string has the form package:name, and everything after the first colon is
            // the package name.
            String s2 = s1.substring(1 + s1.indexOf(":"));
            Logger.info("VirusScanReceiver", (new StringBuilder("收到的卸载包")).append(s2).toString());
            // Removal of this plugin's own package is ignored, and so is the removal half of an
            // update, which the system marks as replacing.
            if(!context.getPackageName().equals(s2) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            {
                AppInfo aappinfo = AppScanStore.findByPackage(context, s2);
                // Only packages with a stored scan record are dropped from the store, announced
                // through com.refresh.virus and reported with action "1".
                if(aappinfo != null)
                {
                    AppScanStore.remove(context, s2, aappinfo.getPath());
                    Intent intent1 = new Intent("com.refresh.virus");
                    intent1.putExtra("packageName", s2);
                    context.sendBroadcast(intent1);
							EventPoster.post(new AppActionEvent(context, "1", aappinfo));
                }
            }
        } else
        if("com.nq.antivirus.broascast.disabled".equals(s))
        {
            ToastHelper.show(context, R.string.toast_antivirus_disabled);
        } else
        if("com.nq.antivirus.broascast.enabled".equals(s))
        {
            ToastHelper.show(context, R.string.toast_antivirus_enabled);
        } else
        if("com.nq.mdm.scan.or.update.finish".equals(s))
        {
            // When a scan or update finishes, a pending update runs before a pending scan, and at
            // most one starts per broadcast.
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
