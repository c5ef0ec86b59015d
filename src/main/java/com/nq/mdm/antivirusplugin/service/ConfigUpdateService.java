package com.nq.mdm.antivirusplugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.nq.mdm.antivirusplugin.alarm.AlarmScheduler;
import com.nq.mdm.antivirusplugin.model.Alarm;
import com.nq.mdm.antivirusplugin.model.ScanConfig;
import com.nq.mdm.antivirusplugin.util.ConfigParser;
import com.nq.mdm.antivirusplugin.util.Logger;
import com.nq.mdm.antivirusplugin.util.PreferenceHelper;
import com.obvivex.seccom.accredit.ErrorCode;
import com.obvivex.seccom.accredit.SecComSDK;
import com.obvivex.seccom.accredit.callback.AppConfigListener;

/**
 * Fetches the antivirus app config from the MDM app through the security SDK, stores it as
 * "antivirus_config" and schedules the scan and update alarms from it. The status (0 or the SDK's
 * error code) goes to the bound screen on the main thread. The config's "isremove" becomes the
 * setting of that name, read by the scan and the threat list.
 */
public class ConfigUpdateService extends Service implements AppConfigListener {
	private static final String TAG = "ConfigUpdateService";
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ServiceStatusListener callback;

	@Override
	public IBinder onBind(Intent intent) {
		return new ConfigBinder(this);
	}

	/** Started by VirusScanReceiver on boot and on an app config update. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkConfig();
		return START_NOT_STICKY;
	}

	public void setCallback(ServiceStatusListener callback) {
		this.callback = callback;
	}

	public void checkConfig() {
		int code = SecComSDK.getInstance().init(getApplicationContext());
		if (code != ErrorCode.NO_ERROR) {
			report(code);
			return;
		}
		SecComSDK.getInstance().getAppConfig(this);
	}

	@Override
	public void onSuccess(String value) {
		Logger.info(TAG, "app config " + value);
		PreferenceHelper prefs = PreferenceHelper.getInstance(this);
		prefs.putString("antivirus_config", value);
		ScanConfig config = ConfigParser.parse(value);
		if (config != null) {
			prefs.putBoolean("isremove", config.isRemove());
			Alarm scan = new Alarm(config.getCycle(), config.getScanTime());
			scan.type = 1;
			AlarmScheduler.scheduleAlarm(this, scan);
			Alarm update = new Alarm(config.getCycle(), config.getUpdateTime());
			update.type = 2;
			AlarmScheduler.scheduleAlarm(this, update);
		}
		report(ErrorCode.NO_ERROR);
	}

	@Override
	public void onFailure(int errorCode) {
		Logger.info(TAG, "app config failed " + errorCode);
		report(errorCode);
	}

	private void report(final int status) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStatus(status);
				}
			}
		});
	}
}
