/*
 * Shows the virus database, SDK and app versions and lets the user run a database update through
 * the bound UpdateDbService. onCreate creates the progress dialog and binds the service, and the
 * service connection fills updateService. The UpgradeListener callbacks then drive the dialog and
 * the toasts. A successful or unneeded update stores the current time under "update_time_new".
 * onAttach sets mode 1 so the host hides its more item while this screen shows.
 */
package com.nq.mdm.antivirusplugin.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obvivex.seccom.accredit.SecComSDK;
import com.nq.mdm.antivirusplugin.R;
import com.nq.mdm.antivirusplugin.scan.listener.UpgradeListener;
import com.nq.mdm.antivirusplugin.service.UpdateDbService;
import com.nq.mdm.antivirusplugin.util.Logger;
import com.nq.mdm.antivirusplugin.util.PermissionChecker;
import com.nq.mdm.antivirusplugin.util.PreferenceHelper;

public class UpgradFragment extends ParentFragment implements View.OnClickListener,
		UpgradeListener {

	Context activityContext;
	private PreferenceHelper prefs;
	UpdateDbService updateService;
	ServiceConnection serviceConnection = new UpdateServiceConnection(this);
	private String logTag = UpgradFragment.class.getSimpleName();
	Handler handler = new UpdateHandler(this);
	/**
	 * Created once in onCreate and reused for each update; onClick replaces its title and message.
	 */
	ProgressDialog progressDialog;

	private TextView versionText;
	private TextView appVersionText;
	private TextView buildNumText;
	private Button upgradeButton;
	private TextView updateTimeText;
	private TextView scanDateText;
	private TextView appNoText;
	private TextView virusNoText;
	private TextView sdkVersionText;
	private MainCallback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (MainCallback) activity;
		// Set at attach time, so the more item is hidden as soon as this fragment is added;
		// ScanFragment's onResume sets 2 again after going back.
		callback.setMode(1);
	}

	@Override
	public void onClick(View view) {
		// Clicks made before the connection has delivered updateService are ignored.
		if (null != updateService) {
			progressDialog.setTitle(activityContext.getString(R.string.upgrade_tip));
			progressDialog.setMessage(activityContext
					.getString(R.string.check_new_viersion));
			progressDialog.setIndeterminate(false);
			progressDialog.show();
			updateService.update();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = getActivity();
		progressDialog = new ProgressDialog(activityContext);
		progressDialog.setTitle(R.string.viurs_upgrade);
		// These run in onCreate and use the action bar that ParentFragment.onAttach already
		// fetched.
		setTitle(R.string.more);
		setBackVisible(true);
		// setPackage keeps the bind within this app; onDestroy unbinds it.
		Intent intent = new Intent("com.nq.mdm.antivirusplugin.update.service").setPackage(activityContext.getPackageName());
		activityContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_fragement, null);
		prefs = PreferenceHelper.getInstance(activityContext);
		long lastUpdateTime = prefs.getLong("update_time_new");
		// A stored time of 0 or less means no update has run, shown as have_not_upgrade; the scan
		// date below follows the same rule.
		CharSequence updateTime = lastUpdateTime > 0 ? PermissionChecker
				.format(activityContext, lastUpdateTime)
				: getString(R.string.have_not_upgrade);
		updateTimeText = (TextView) view.findViewById(R.id.virus_update_time);
		updateTimeText.setText(updateTime);
		appNoText = (TextView) view.findViewById(R.id.scan_no);
		// The counts are stored as strings and default to "0".
		appNoText.setText(prefs.getString("app_no", "0"));
		virusNoText = (TextView) view.findViewById(R.id.virus_no);
		virusNoText.setText(prefs.getString("virus_no", "0"));
		long scanDate = prefs.getLong("scan_date_new");
		CharSequence scanDateString = scanDate > 0 ? PermissionChecker.format(
				activityContext, scanDate) : activityContext
				.getString(R.string.heave_not_scan);
		scanDateText = (TextView) view.findViewById(R.id.virus_scan_date);
		scanDateText.setText(scanDateString);
		upgradeButton = (Button) view.findViewById(R.id.virus_update);
		upgradeButton.setOnClickListener(this);
		versionText = (TextView) view.findViewById(R.id.virus_version);
		String versionString = com.nq.sdk.VirusDbVersion.current(activityContext);
		versionText.setText(versionString);
		sdkVersionText = (TextView) view.findViewById(R.id.sdk_version_name);
		String sdkVersionStr = SecComSDK.getInstance().getVersionName();
		sdkVersionText.setText(sdkVersionStr);		
		appVersionText = (TextView) view.findViewById(R.id.antiv_version_num);
		buildNumText = (TextView) view.findViewById(R.id.antiv_build_num);

		// Reads this app's own package info. On NameNotFoundException the version and build views
		// keep their layout text.
		try {
			PackageManager manager = activityContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activityContext.getPackageName(), 0);			
			appVersionText.setText(info.versionName);
			// versionCode is an int, so it is turned into a string; setText with an int would look
			// it up as a resource id.
			buildNumText.setText(""+info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityContext.unbindService(serviceConnection);
	}

	@Override
	public final void onStepChanged(int step) {
		// Any step other than 1 or 2 (for example 0) keeps check_upgrade_privilege as the message.
		int resId = R.string.check_upgrade_privilege;
		switch (step) {
		case 1:
			resId = R.string.get_upgrade_url;
			break;
		case 2:
			resId = R.string.download_db;
			// The download step switches the dialog to a horizontal bar with a maximum of 100.
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(true);
			progressDialog.setMax(100);
			break;
		}
		if (progressDialog != null) {
			progressDialog.setMessage(getString(resId));
		}
	}

	@Override
	public final void onUpdateFinished(int result) {
		Logger.log(logTag, "  onUpdateAVDBFinish  " + result);
		// Result 0 means updated and refreshes the shown database version, and 1 means no update
		// was needed. Any other value keeps update_fail and stores no update time.
		int tipId = R.string.update_fail;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (result) {
		case 0:
			tipId = R.string.update_success;
			Logger.log("升级后的版本为：", com.nq.sdk.VirusDbVersion.current(activityContext));
			versionText.setText(com.nq.sdk.VirusDbVersion.current(activityContext));
			break;
		case 1:
			tipId = R.string.virus_no_need_update;
			break;
		}
		// The toast is shown only while the fragment is attached, but it uses the saved
		// activityContext as its context.
		if (getActivity() != null) {
			Toast.makeText(activityContext, tipId, Toast.LENGTH_LONG).show();
		}
		if (result == 1 || result == 0) {
			long time = System.currentTimeMillis();
			updateTimeText.setText(PermissionChecker.format(activityContext,
					System.currentTimeMillis()));
			// The stored time drives the "update_time_new" text the next time onCreateView runs.
			prefs.putLong("update_time_new", time);
		}
	}

	@Override
	public final void showError(int result) {
		// -1 shows connected_fail, and every other code shows need_pay.
		int toast;
		if (result == -1) {
			toast = R.string.connected_fail;
		} else {
			toast = R.string.need_pay;
		}
		Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
	}
}
