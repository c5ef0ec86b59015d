package com.nq.mdm.antivirusplugin.ui;

/**
 * Redraws the threat list from the fragment's current rows.
 */
final class DelayedRefreshRunnable implements Runnable {
	final UntreatedThreatFragment fragment;

	DelayedRefreshRunnable(UntreatedThreatFragment untreatedThreatFragment) {
		this.fragment = untreatedThreatFragment;
	}

	@Override
	public final void run() {
		if (fragment.adapter != null) {
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
