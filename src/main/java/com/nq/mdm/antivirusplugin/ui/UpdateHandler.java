package com.nq.mdm.antivirusplugin.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nq.mdm.antivirusplugin.scan.listener.UpgradeListener;

/**
 * Delivers UpdateDbService's messages on the main thread: MSG_STEP, MSG_FINISHED and MSG_ERROR
 * with the step or code in arg1.
 */
public final class UpdateHandler extends Handler {
	public static final int MSG_STEP = 0;
	public static final int MSG_FINISHED = 1;
	public static final int MSG_ERROR = 2;

	final UpgradeListener listener;

	UpdateHandler(UpgradeListener upgradeListener) {
		super(Looper.getMainLooper());
		this.listener = upgradeListener;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_STEP:
			listener.onStepChanged(msg.arg1);
			break;
		case MSG_FINISHED:
			listener.onUpdateFinished(msg.arg1);
			break;
		case MSG_ERROR:
			listener.showError(msg.arg1);
			break;
		}
	}
}
