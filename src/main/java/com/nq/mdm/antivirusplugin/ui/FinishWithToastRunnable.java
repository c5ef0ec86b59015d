/*
 * Shows a long toast with the emm_sdk_verify_failure message and then finishes the activity;
 * ScanAcvitity posts it after a delay from onRestart.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.widget.Toast;

import com.nq.mdm.antivirusplugin.R;

final class FinishWithToastRunnable implements Runnable {
	final ScanAcvitity activity;

	FinishWithToastRunnable(ScanAcvitity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, R.string.emm_sdk_verify_failure,
				Toast.LENGTH_LONG).show();
		activity.finish();
	}
}
