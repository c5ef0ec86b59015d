package com.nq.sdk.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nq.sdk.AppLog;
import com.nq.sdk.common.config.AlarmScheduler;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.ScheduleKeys;
import com.nq.sdk.scan.impl.RealtimeMonitor;
import com.nq.sdk.scan.impl.RegularScanListener;
import com.nq.sdk.scan.impl.SWIManager;
import com.nq.sdk.scan.impl.ScanScheduler;
import com.nq.sdk.scan.urlfilter.WebBlockController;

/**
 * The SDK's service. Extra "command": 16 package added, 17 replaced/changed (extra
 * "packageName": scan it), 19 removed, 25 silent scan, 7 a silent scan completed (schedule the
 * next one), 24 periodic scan (daily); creating the service schedules the first 25 and 24. Without
 * a command, the extras "MonitorCommand" / "BlockCommand" (1 start, 2 stop) go to real-time
 * protection / safe browsing; an intent with neither starts both.
 */
public final class MainService extends Service {

	public static Intent buildIntent(Context context, int command) {
		Intent intent = new Intent(context, MainService.class);
		intent.putExtra("command", command);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		SWIManager.SWIReceiver.scheduleNextScan(this);
		schedulePeriodicScan();
	}

	private void schedulePeriodicScan() {
		AlarmScheduler.schedule(this, buildIntent(this, 24), System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_STICKY;
		}
		String packageName = intent.getStringExtra("packageName");
		switch (intent.getIntExtra("command", 0)) {
			case 16:
				ScanScheduler.recordNewInstall(this, packageName);
				SWIManager.scanPackageAsync(this, packageName);
				break;
			case 17:
				SWIManager.scanPackageAsync(this, packageName);
				break;
			case 19:
				// SWIReceiver has already deleted the package's file
				AppLog.log("MainService", "removed " + packageName);
				break;
			case 25:
				new ScanScheduler(this).startSilentScan();
				break;
			case 24:
				// a new periodic scan: its results are sent unless it fails (RegularScanListener sets the flag)
				PrefsManager.getInstance(this).store.putBoolean(ScheduleKeys.schedule_scan_need_retry, false);
				new RegularScanListener(this, new Handler()).startRegularScan();
				schedulePeriodicScan();
				break;
			case 7:
				SWIManager.SWIReceiver.scheduleNextScan(this);
				break;
			default:
				boolean monitor = intent.hasExtra("MonitorCommand");
				boolean block = intent.hasExtra("BlockCommand");
				if (monitor || !block) {
					RealtimeMonitor.handleMonitorIntent(this, intent);
				}
				if (block || !monitor) {
					WebBlockController.handleBlockCommand(this, intent);
				}
				break;
		}
		return START_STICKY;
	}
}
