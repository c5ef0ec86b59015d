package com.nq.mdm.antivirusplugin.scan.listener;

/**
 * Update steps of UpdateDbService: 0 privilege check, 1 upgrade URL, 2 download. Finished codes:
 * 0 updated, 1 no update needed, others failed. Error -1 is a connection failure, others a
 * refused privilege.
 */
public interface UpgradeListener {
	void onStepChanged(int step);

	void onUpdateFinished(int result);

	void showError(int result);
}
