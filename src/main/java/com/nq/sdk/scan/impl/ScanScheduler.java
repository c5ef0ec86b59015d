/*
 * Drives the silent background scan and gathers its statistics. startSilentScan posts a
 * ScheduledScanTask two seconds later unless a scan is already running, and the scheduler then
 * serves as that scan's ScanCallback. Progress and finish callbacks update static counters. A
 * COMPLETE state posts a ServiceStartTask five seconds later, and onScanFinished records the scan
 * date and clears the stored list of new installs. Every delayed task is posted under one token,
 * so stopScanning and startSilentScan can cancel them together.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jallaren.date.NqDate;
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

public final class ScanScheduler implements ScanCallback {
	
	private int retryCount=0;
	long scanStartTime=0;
	private long scanEndTime=0;
	/**
	 * Raised during progress, then replaced by the size of the result list when the scan finishes.
	 */
	public static int threatCount = 0;
	public static int completedCount = 0;
	public static int lastCompletedCount;
	public static int scanDurationSeconds = 0;
	ScanManager scanManager = null;
	Handler handler = null;
	Thread scanThread = null;
	Object token; 
	Context context;
	
	public ScanScheduler(Context context){
		this.context = context;
		token = new Object();
		handler = new Handler();
		scanManager = ScanManager.getInstance(context.getApplicationContext());
	}	
	/**
	 * Appends a package name to the newline-separated list stored under newinstallapk, skipping
	 * names already present in any case. With "a\nb" stored, adding "B" changes nothing, while
	 * adding "c" gives "a\nb\nc".
	 */
	public static void recordNewInstall(Context context, String packageName) {
		String stored = PrefsManager.getInstance(context).store.getString(ScheduleKeys.newinstallapk);
		String[] names = stored.split("\n");
		if (names.length > 0) {
			boolean exist = false;
			for (String name : names) {
				if (!TextUtils.isEmpty(name) && name.equalsIgnoreCase(packageName)) {
					exist = true;
				}
			}
			if (!exist) {
				PrefsManager.getInstance(context).store.putString(ScheduleKeys.newinstallapk, stored + "\n" + packageName);
			}
		}
		else {
			PrefsManager.getInstance(context).store.putString(ScheduleKeys.newinstallapk, packageName);
		}
	}
	
	
	@Override
	public void onScanStart() {
		// Each scan counts its completed items from zero.
		completedCount = 0;
	}

	@Override
	public void onScanProgress(int percent, int state, String path, String virusName, ScanResult item) {
		// Only progress state 2 counts a completed item. A non-null item also counts as a
		// threat.
		if (state == 2) {
			if (item!=null)
				threatCount++;
			completedCount++;
		}		
	}
	

	@Override
	public void onScanStateChanged(ScanError result) {
		if (result == ScanError.COMPLETE) {
			handler.postAtTime(new ServiceStartTask(this), token, SystemClock.uptimeMillis() + 5000);		
		}
	}

	@Override
	public void onScanFinished(ScanError result, final ArrayList resultArray) {
		
		if(resultArray!=null){
			threatCount=resultArray.size();
		}else{
			threatCount=0;
		}		
		ScanHistory scanhistory=new ScanHistory(context);
		scanhistory.setLastScanDate(NqDate.getDate());
		scanhistory.save();
		PrefsManager.getInstance(context).store.put(ScheduleKeys.newinstallapk, "");
				
		if (handler == null) {
			handler = new Handler();
		}
		
		// When threats are found, the result list is dispatched and the method returns early, so
		// lastCompletedCount and scanDurationSeconds keep their earlier values.
		if (threatCount > 0) {
			EventDispatcher.dispatch(context, ScanType.SCAN_SILENT, resultArray);
			return;
		}
		
		
		lastCompletedCount = completedCount;
		scanEndTime = System.currentTimeMillis();
		// Whole seconds, truncated, measured from the scanStartTime that ScheduledScanTask sets; a
		// 4,900 ms scan gives 4.
		scanDurationSeconds = (int)((scanEndTime-scanStartTime)/1000);	
		
		
	}

	@Override
	public void onScanStop() {
		
	}

	public void stopScanning(){
		if(scanThread!=null){
			try{
				scanThread.stop();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if(handler!=null){
			handler.removeCallbacksAndMessages(token);
		}
	}
	
	public void startSilentScan(){
		// Silent scan
		retryCount=0;
		if (scanManager.isScanning()) {
			return;
		}		

		EventDispatcher.dispatch(context, EventType.SILENT_SCAN_START);

		// Clears any scan or service start still waiting under the token before a fresh scan is
		// posted.
		handler.removeCallbacksAndMessages(token);

		retryCount++;

		if (retryCount > 3) {
			retryCount = 0;
			return;
		}

		handler.postAtTime(new ScheduledScanTask(this), token, SystemClock.uptimeMillis() + 2000);
	}
}
