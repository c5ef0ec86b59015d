/*
 * Hosts the antivirus screens. onCreate starts the environment, sets up a custom action bar,
 * places ScanFragment in the content frame, registers RemoveDeviceReceiver and binds the config
 * service. The service connection then calls checkConfig, and the result comes back through
 * onStatus. Fragments call setMode to show or hide the "more" menu item, which opens
 * UpgradFragment on the back stack. If the service initializer is not ready, onStatus starts init;
 * if it is still not ready when the user returns, onRestart toasts and closes the activity after a
 * delay. onDestroy releases the receiver and the binding.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.nq.mdm.antivirusplugin.R;
import com.nq.mdm.antivirusplugin.core.AppEnvironment;
import com.nq.mdm.antivirusplugin.service.ConfigUpdateService;
import com.nq.mdm.antivirusplugin.service.ServiceStatusListener;
import com.nq.mdm.antivirusplugin.util.ServiceInitializer;
import com.nq.mdm.antivirusplugin.util.StartupChecker;
import com.nq.mdm.antivirusplugin.util.ToastHelper;
import com.obvivex.seccom.accredit.ErrorCode;

public class ScanAcvitity extends ActionBarActivity implements
		ServiceStatusListener, MainCallback {

	private RemoveDeviceReceiver receiver;
	private ActionBar actionBar;
	private View backLayout;
	/**
	 * In onPrepareOptionsMenu, 1 hides the more item and any other value shows it. UpgradFragment
	 * sets 1 and the other fragments set 2.
	 */
	private int mode;
	/**
	 * Set when onStatus starts ServiceInitializer.init; onRestart clears it, so one init attempt
	 * schedules at most one delayed finish.
	 */
	private boolean needRecheck;

	/**
	 * Filled by ScanServiceConnection once the bind completes; null until then.
	 */
	ConfigUpdateService configService = null;
	ServiceConnection serviceConnection = new ScanServiceConnection(this);

	@Override
	public final void onStatus(int status) {
		// NO_ERROR with an unready initializer starts init and sets needRecheck. The four
		// activation or config codes show mdm_disabled, and any other code shows connected_fail.
		switch (status) {
		case ErrorCode.NO_ERROR:
			if (!ServiceInitializer.isReady(this)) {
				needRecheck = true;
				ServiceInitializer.init(this);
			}
			break;
		case ErrorCode.EMM_NOT_ACTIVATED:
		case ErrorCode.EMM_NOT_INSTALLED:
		case ErrorCode.APP_CONFIG_NULL:
		case ErrorCode.APP_CONFIG_DISABLE:
			ToastHelper.showError(this, R.string.mdm_disabled);
			break;
		default:
			ToastHelper.showError(this, R.string.connected_fail);
			break;
		}
	}

	@Override
	public final void setMode(int mode) {
		this.mode = mode;
		// Rebuilds the menu so onPrepareOptionsMenu applies the new mode.
		invalidateOptionsMenu();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppEnvironment.getInstance().init();

		setContentView(R.layout.scan_main_fragement);

		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable((getResources()
				.getDrawable(R.drawable.bg_actionbar)));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// ParentFragment.setBackVisible and setTitle look up their back and title views inside
		// this custom view.
		actionBar.setCustomView(R.layout.layout);

		backLayout = findViewById(R.id.backlayout);

		backLayout.setOnClickListener(new BackStackClickListener(this));

		// Added without a back stack entry, so popping cannot remove this first screen.
		ScanFragment scanFragment = new ScanFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_frameLayout, scanFragment)
				.commitAllowingStateLoss();

		receiver = new RemoveDeviceReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nq.mdm.broadcast.removedevice");
		filter.addAction("com.nq.antivirus.broascast.disabled");
		filter.addAction("com.nsky.mdm.action.enterprise.app.delete");
		registerReceiver(receiver, filter);

		if (configService != null) {
			configService.checkConfig();
		} else {
			// setPackage limits the bind to this app's own service; onDestroy unbinds it.
			bindService(new Intent("com.nq.mdm.antivirusplugin.service").setPackage(getPackageName()), serviceConnection,
					BIND_AUTO_CREATE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
		unbindService(serviceConnection);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.more:
			UpgradFragment upgrade = new UpgradFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_content_frameLayout, upgrade)
					.addToBackStack(upgrade.getClass().getName())
					.commitAllowingStateLoss();

			break;

		default:
			break;
		}
		// Returns true for every item, including ones it does not handle.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mode == 1) {
			MenuItem more = menu.findItem(R.id.more);
			more.setVisible(false);
		} else {
			MenuItem more = menu.findItem(R.id.more);
			more.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (needRecheck && !ServiceInitializer.isReady(this)) {
			needRecheck = false;
			// The Handler is created on the main thread during onRestart. ServiceInitializer.DELAY
			// sets how long the user sees the screen before the toast and finish.
			new Handler().postDelayed(new FinishWithToastRunnable(this),
					ServiceInitializer.DELAY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume, including each return from another app.
		new StartupChecker(this).check();
	}
}
