/*
 * Removes every row of a removed package from the fragment's shared threat list in place, then
 * redraws the list by running DelayedRefreshRunnable directly on the receiving thread instead of
 * posting it.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nq.mdm.antivirusplugin.model.AppInfo;

import java.util.Iterator;

/**
 * "com.refresh.virus": drops the rows of the removed package (extra "packageName") from the shown
 * list.
 */
final class RefreshReceiver extends BroadcastReceiver {
	final UntreatedThreatFragment fragment;

	RefreshReceiver(UntreatedThreatFragment untreatedThreatFragment) {
		this.fragment = untreatedThreatFragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra("packageName");
		if (fragment.threats == null || packageName == null) {
			return;
		}
		// Deleting through the iterator keeps the traversal valid while rows are removed, and the
		// loop drops every matching row, not only the first.
		for (Iterator it = fragment.threats.iterator(); it.hasNext();) {
			if (packageName.equals(((AppInfo) it.next()).getPackageName())) {
				it.remove();
			}
		}
		new DelayedRefreshRunnable(fragment).run();
	}
}
