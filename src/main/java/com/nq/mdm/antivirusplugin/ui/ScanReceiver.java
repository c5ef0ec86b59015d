package com.nq.mdm.antivirusplugin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nq.mdm.antivirusplugin.R;

/**
 * "have_virus" (threats stored) shows the danger status and the untreated link; "clear_tip" (none
 * left) shows the safe status and hides the link.
 */
final class ScanReceiver extends BroadcastReceiver {
	final ScanFragment fragment;

	ScanReceiver(ScanFragment scanFragment) {
		this.fragment = scanFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (fragment.untreatedVirusText == null) {
			return;
		}
		if ("have_virus".equals(intent.getAction())) {
			fragment.statusImage.setImageResource(R.drawable.icon_danger);
			fragment.untreatedVirusText.setVisibility(View.VISIBLE);
		} else if ("clear_tip".equals(intent.getAction())) {
			fragment.statusImage.setImageResource(R.drawable.icon_safe);
			fragment.untreatedVirusText.setVisibility(View.GONE);
		}
	}
}
