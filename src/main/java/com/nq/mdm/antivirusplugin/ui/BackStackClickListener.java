/*
 * Click handler that pops the activity's fragment back stack, undoing the last fragment added with
 * addToBackStack.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.view.View;

final class BackStackClickListener implements View.OnClickListener {
	final ScanAcvitity activity;

	BackStackClickListener(ScanAcvitity scanAcvitity) {
		this.activity = scanAcvitity;
	}

	@Override
	public final void onClick(View v) {
		activity.getSupportFragmentManager().popBackStack();
	}
}
