/*
 * Runs the app's jobs end to end from the launcher activity, its receivers and its services. Each
 * test gets a fresh AppHost, launches ScanAcvitity through its lifecycle and drives it with
 * clicks, menu items, broadcasts and alarm intents. It then checks screen texts, toasts, stored
 * threats, preferences, scheduled alarms and the broadcasts the app sent. Helpers write files,
 * register packages with the shadow package manager and filter the broadcast log. Background work
 * is waited for with host.settle and host.await, never with bare thread sleeps.
 */
package com.nq.mdm.antivirusplugin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nq.mdm.aidl.param.PAppInfo;
import com.nq.mdm.antivirusplugin.R;
import com.nq.mdm.antivirusplugin.db.AppScanStore;
import com.nq.mdm.antivirusplugin.model.AppInfo;
import com.nq.mdm.antivirusplugin.service.ConfigUpdateService;
import com.nq.mdm.antivirusplugin.service.UpdateDbService;
import com.nq.mdm.antivirusplugin.support.AppHost;
import com.nq.mdm.antivirusplugin.task.AppActionEvent;
import com.nq.mdm.antivirusplugin.util.PreferenceHelper;
import com.nq.mdm.antivirusplugin.util.ScanController;
import com.nq.mdm.antivirusplugin.util.ServiceInitializer;
import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.scan.impl.ScanManager;
import com.nq.sdk.scan.model.ScanResult;
import com.nq.sdk.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 1-7 of the app, run from its launcher activity, receivers and services. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * Content the virus database reports; every file or apk written with it counts as a threat in
	 * these tests.
	 */
	static final String INFECTED = "NQ-SDK-ANTIVIRUS-TEST-FILE";
	AppHost host;
	Context app;
	PreferenceHelper prefs;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		app = host.app;
		// Taken after AppHost has reset the singletons, so this instance belongs to this test's
		// application.
		prefs = PreferenceHelper.getInstance(app);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	ActivityController<ScanAcvitity> launch() throws Exception {
		// setup runs create, start, postCreate and resume and makes the activity visible; the
		// short settle lets start-up messages and started services run.
		ActivityController<ScanAcvitity> c = Robolectric.buildActivity(ScanAcvitity.class).setup();
		host.settle(200);
		return c;
	}

	static Fragment shown(ScanAcvitity a) {
		// The fragment now in the main content frame, or null when there is none.
		return a.getSupportFragmentManager().findFragmentById(R.id.main_content_frameLayout);
	}

	static File write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * sourceDir points at the written apk, so scanning installed apps reads that file.
	 */
	void install(String pkg, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The threat actions the MDM app got: "action:packageName". */
	List<String> mdmActions() {
		List<String> out = new ArrayList<String>();
		// The shadow application keeps every broadcast sent since the test began, so earlier
		// actions stay in the result.
		for (Intent i : shadowOf((android.app.Application) app).getBroadcastIntents()) {
			if (AppActionEvent.ACTION.equals(i.getAction())) {
				out.add(i.getStringExtra("action") + ":" + ((PAppInfo) i.getParcelableExtra("appInfo")).packageName);
			}
		}
		return out;
	}

	boolean sent(String action) {
		for (Intent i : shadowOf((android.app.Application) app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The app's scan and update alarms (the SDK's own alarms start MainService). */
	List<ScheduledAlarm> appAlarms() {
		List<ScheduledAlarm> out = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// This keeps only alarms whose PendingIntent is a broadcast.
			if (shadowOf(alarm.operation).isBroadcastIntent()) {
				out.add(alarm);
			}
		}
		return out;
	}

	String text(ScanAcvitity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void job1_startOpensScanScreenVerifiesDeviceAndAppliesConfig() throws Exception {
		ScanAcvitity a = launch().get();
		View bar = a.getSupportActionBar().getCustomView();
		assertEquals("Virus Scan", ((TextView) bar.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, bar.findViewById(R.id.back).getVisibility());
		Toolbar toolbar = (Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar);
		assertTrue(toolbar.getMenu().findItem(R.id.more).isVisible());
		assertEquals("You have not scanned your device yet", text(a, R.id.scan_tip));
		assertEquals(View.GONE, a.findViewById(R.id.untreated_virus).getVisibility());
		assertTrue(ServiceInitializer.isReady(app));
		// The config from the EMM app is stored as returned and, through the next assertion, gives
		// one scan alarm and one update alarm.
		assertEquals(AppHost.CONFIG, prefs.getString("antivirus_config"));
		assertEquals(2, appAlarms().size());
	}

	@Test
	public void job1_statusCodesAndUnverifiedDeviceClosesScreen() throws Exception {
		// Each config string the EMM app returns gives the toast paired with it.
		String[][] cases = {{"1008", "Antivirus is disabled by the MDM platform"}, {"-1", "Connection failed"}};
		for (String[] c : cases) {
			host.emm.config = c[0];
			launch();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		host.emm.config = AppHost.CONFIG;
		// With verification failing, the screen survives a full pause-to-resume cycle and only
		// finishes once ServiceInitializer.DELAY has passed on the main looper.
		host.emm.verifyStatus = -9;
		host.emm.verifyResult = null;
		ActivityController<ScanAcvitity> c = launch();
		c.pause().stop().restart().start().resume();
		assertFalse(c.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServiceInitializer.DELAY));
		assertTrue(c.get().isFinishing());
		assertEquals("Security SDK verification failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void verifiedResumeStartsProtectionWhoseThreatsAreStored() throws Exception {
		ActivityController<ScanAcvitity> c = launch();
		// Resuming after verification is what starts MainService in this test.
		c.pause().resume();
		host.settle(100);
		assertTrue(host.started.contains(MainService.class.getName()));
		ScanResult found = new ScanResult();
		found.name = "V.App";
		found.packageName = "com.new.app";
		found.path = "/data/app/new.apk";
		found.appName = "New";
		// A result dispatched as if protection had found it is stored and makes the
		// untreated-threats entry visible on the open screen.
		EventDispatcher.dispatch(app, found);
		host.settle(100);
		assertEquals("New", AppScanStore.findByPackage(app, "com.new.app").getName());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.untreated_virus).getVisibility());
	}

	@Test
	public void scanScreenStatusFollowsLastScanAndStoredThreats() throws Exception {
		prefs.putLong("scan_date_new", System.currentTimeMillis());
		ScanAcvitity a = launch().get();
		assertEquals("Scanned today", text(a, R.id.scan_time));
		// Three days and one extra minute back, so the shown count is 3.
		long threeDays = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 60000;
		prefs.putLong("scan_date_new", threeDays);
		AppScanStore.save(app, new AppInfo("bad.txt", "/sdcard/bad.txt", "/sdcard/bad.txt", AppInfo.TYPE_FILE, "V"));
		a = launch().get();
		assertEquals("Last scanned 3 day(s) ago", text(a, R.id.scan_time));
		assertEquals(View.VISIBLE, a.findViewById(R.id.untreated_virus).getVisibility());
	}

	@Test
	public void job2_manualScanStoresThreatsOpensListThenCleanRun() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		File f1 = write(new File(sd, "Download/a.txt"), INFECTED);
		File f2 = write(new File(sd, "docs/b.txt"), INFECTED);
		write(new File(sd, "docs/ok.txt"), "clean");
		// Two infected files, one clean file and one infected apk: the scan finds three threats.
		install("com.bad.app", write(new File(app.getFilesDir(), "bad.apk"), INFECTED));
		final ScanAcvitity a = launch().get();
		a.findViewById(R.id.scan_btn).performClick();
		assertEquals("Cancel", text(a, R.id.scan_btn));
		// A scan that finds threats switches to UntreatedThreatFragment by itself.
		assertTrue(host.await(() -> shown(a) instanceof UntreatedThreatFragment));
		assertEquals(3, ((ListView) a.findViewById(R.id.virus_listview)).getAdapter().getCount());
		assertEquals(3, AppScanStore.getAppList(app, 3).size());
		assertNotNull(AppScanStore.findByPackage(app, "com.bad.app"));
		assertEquals("3", prefs.getString("virus_no"));
		assertTrue(prefs.getLong("scan_date_new") > 0);
		assertTrue(sent("have_virus") && sent("com.nq.mdm.scan.or.update.finish"));

		// Back to the scan screen, then the threats are removed from disk and from the package
		// manager so the next scan finds nothing.
		a.findViewById(R.id.backlayout).performClick();
		host.settle(100);
		assertTrue(f1.delete() && f2.delete());
		shadowOf(app.getPackageManager()).deletePackage("com.bad.app");
		a.findViewById(R.id.scan_btn).performClick();
		assertTrue(host.await(() -> "Done".equals(text(a, R.id.scan_btn))));
		assertEquals("Your device is safe", text(a, R.id.scan_tip));
		assertEquals("0", prefs.getString("virus_no"));
		// The rows stored by the first scan remain, so the untreated entry stays visible after the
		// clean run.
		assertEquals(View.VISIBLE, a.findViewById(R.id.untreated_virus).getVisibility());
	}

	@Test
	public void job2_cancelAndNetworkError() throws Exception {
		File bad = write(new File(Environment.getExternalStorageDirectory(), "Download/a.txt"), INFECTED);
		final ScanAcvitity a = launch().get();
		a.findViewById(R.id.scan_btn).performClick();
		// A second click while scanning cancels; the button shows the cancelling text and is
		// disabled until cancelling ends, and no scan date is recorded.
		a.findViewById(R.id.scan_btn).performClick();
		assertEquals("Canceling…", text(a, R.id.scan_btn));
		assertTrue(host.await(() -> a.findViewById(R.id.scan_btn).isEnabled()));
		assertEquals(0, prefs.getLong("scan_date_new"));

		// With the cloud server stopped, the scan ends with a network error toast and tip, yet the
		// threat already found is stored under its file path.
		host.cloud.stop();
		final ScanAcvitity b = launch().get();
		b.findViewById(R.id.scan_btn).performClick();
		assertTrue(host.await(() -> "Network error, scan stopped".equals(ShadowToast.getTextOfLatestToast())));
		host.settle(100);
		assertNotNull(AppScanStore.findByPackage(app, bad.getPath()));
		assertEquals(View.VISIBLE, b.findViewById(R.id.untreated_virus).getVisibility());
		assertEquals("Scan now", text(b, R.id.scan_btn));
		assertEquals("Network error, scan stopped", text(b, R.id.scan_tip));
		assertEquals(0, prefs.getLong("scan_date_new"));
	}

	@Test
	public void scanWithIsremoveDeletesInfectedFilesAndReportsThem() throws Exception {
		// With isremove set, the scan deletes the infected file, keeps no row and sends the MDM
		// app action 1 for that path.
		host.emm.config = "{\"scanTime\":\"02:30\",\"updateTime\":\"03:15\",\"isremove\":true}";
		File bad = write(new File(Environment.getExternalStorageDirectory(), "Download/a.txt"), INFECTED);
		final ScanAcvitity a = launch().get();
		a.findViewById(R.id.scan_btn).performClick();
		assertTrue(host.await(() -> "Done".equals(text(a, R.id.scan_btn))));
		assertEquals("1 threat(s) cleaned", text(a, R.id.scan_tip));
		assertFalse(bad.exists());
		assertEquals(0, AppScanStore.getAppList(app, 3).size());
		assertEquals("[1:" + bad.getPath() + "]", mdmActions().toString());
	}

	@Test
	public void job3and6_threatListActionsRefreshAndPackageRemoved() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		File f1 = write(new File(sd, "Download/a.txt"), INFECTED);
		File f2 = write(new File(sd, "Download/b.txt"), INFECTED);
		install("com.bad.app", write(new File(app.getFilesDir(), "bad.apk"), INFECTED));
		install("com.bad.two", write(new File(app.getFilesDir(), "two.apk"), INFECTED));
		// Each row is a name or path and a type, 1 for a file and 0 for an app; app rows store the
		// installed sourceDir as their path.
		String[][] rows = {{f1.getPath(), "1"}, {f2.getPath(), "1"}, {"com.bad.app", "0"}, {"com.bad.two", "0"}};
		for (String[] r : rows) {
			String path = r[1].equals("1") ? r[0] : app.getPackageManager().getApplicationInfo(r[0], 0).sourceDir;
			AppScanStore.save(app, new AppInfo(new File(r[0]).getName(), r[0], path, Integer.parseInt(r[1]), "V"));
		}
		ScanAcvitity a = launch().get();
		a.findViewById(R.id.untreated_virus).performClick();
		host.settle(100);
		ListView list = (ListView) a.findViewById(R.id.virus_listview);
		// Row 0 is built straight from the adapter, so its buttons can be clicked without the list
		// being scrolled or drawn.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Delete", ((TextView) row.findViewById(R.id.uninstall_btn)).getText().toString());
		// Delete on a file row removes the file and its stored row; ignore on the next row drops
		// it from the list but keeps the stored row.
		row.findViewById(R.id.uninstall_btn).performClick();
		assertFalse(f1.exists());
		assertEquals(3, list.getAdapter().getCount());
		assertNull(AppScanStore.findByPackage(app, f1.getPath()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.ignore_btn).performClick();
		assertEquals(2, list.getAdapter().getCount());
		assertNotNull(AppScanStore.findByPackage(app, f2.getPath()));
		row = list.getAdapter().getView(0, null, list);
		assertEquals("Uninstall", ((TextView) row.findViewById(R.id.uninstall_btn)).getText().toString());
		// For an app row the button only starts the system uninstall activity; the row stays until
		// the package-removed broadcast arrives.
		row.findViewById(R.id.uninstall_btn).performClick();
		Intent uninstall = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.bad.app", uninstall.getDataString());

		// job 6: an update's removal half keeps the record; the system removes the package and
		// the list refreshes on com.refresh.virus
		host.sendToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.bad.app")).putExtra(Intent.EXTRA_REPLACING, true));
		host.settle(100);
		assertNotNull(AppScanStore.findByPackage(app, "com.bad.app"));
		host.sendToManifestReceivers(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.bad.app")));
		host.settle(100);
		assertNull(AppScanStore.findByPackage(app, "com.bad.app"));
		assertEquals(1, list.getAdapter().getCount());
		// In order, the MDM app got the delete of f1, the ignore of f2 and the removal of
		// com.bad.app.
		assertEquals("[1:" + f1.getPath() + ", 2:" + f2.getPath() + ", 1:com.bad.app]", mdmActions().toString());

		// Once the last rows are removed and the list fragment is shown again, the empty tip
		// replaces the list.
		AppScanStore.remove(app, f2.getPath(), f2.getPath());
		AppScanStore.remove(app, "com.bad.two", AppScanStore.findByPackage(app, "com.bad.two").getPath());
		((ParentFragment) shown(a)).showFragment(new UntreatedThreatFragment());
		host.settle(100);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_virus_tip).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.virus_listview).getVisibility());
	}

	@Test
	public void job4_moreScreenShowsVersionsAndUpdateIsRefusedUnpaid() throws Exception {
		prefs.putString("virus_no", "2");
		ScanAcvitity a = launch().get();
		// The more item opens UpgradFragment and is then hidden in the toolbar.
		shadowOf(a).clickMenuItem(R.id.more);
		host.settle(100);
		UpgradFragment more = (UpgradFragment) shown(a);
		Toolbar toolbar = (Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar);
		assertFalse(toolbar.getMenu().findItem(R.id.more).isVisible());
		assertEquals("20240601", text(a, R.id.virus_version));
		assertEquals("4.5", text(a, R.id.sdk_version_name));
		assertEquals("1.0", text(a, R.id.antiv_version_num));
		assertEquals("1", text(a, R.id.antiv_build_num));
		// With no update or scan time stored, both fields show their never texts.
		assertEquals("Never updated", text(a, R.id.virus_update_time));
		assertEquals("Never scanned", text(a, R.id.virus_scan_date));
		assertEquals("2", text(a, R.id.virus_no));

		a.findViewById(R.id.virus_update).performClick();
		// The update runs behind a dialog; once it closes, the paid-licence toast has been shown
		// and then the failure toast, and no update time is stored.
		assertTrue(host.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(ShadowToast.showedToast("Updates need a paid licence"));
		assertEquals("Virus database update failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs.getLong("update_time_new"));
		assertTrue(sent("com.nq.mdm.scan.or.update.finish"));

		// the result of the steps behind the check (run in UpdateDbServiceTest) reaches the screen
		more.handler.obtainMessage(UpdateHandler.MSG_FINISHED, 0, 0).sendToTarget();
		host.settle(0);
		assertEquals("Virus database updated", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getLong("update_time_new") > 0);
	}

	@Test
	public void job5_configAlarmsStartScanAndUpdateKeptPendingUntilFinish() throws Exception {
		launch();
		ScheduledAlarm scanAlarm = null;
		ScheduledAlarm updateAlarm = null;
		for (ScheduledAlarm alarm : appAlarms()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(alarm.getTriggerAtMs());
			// Hour and minute are joined without padding, so the config's 02:30 reads 2:30 here.
			String hm = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
			if (hm.equals("2:30")) {
				scanAlarm = alarm;
			} else if (hm.equals("3:15")) {
				updateAlarm = alarm;
			}
		}
		// Firing both alarms leaves the update pending while the scan runs; the update is started
		// only after the scan has finished and clear_tip has been sent.
		scanAlarm.operation.send();
		updateAlarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ScanController.isUpdatePending());
		assertTrue(ScanManager.getInstance(app).isScanning() || sent("com.nq.mdm.scan.or.update.finish"));
		// Firing does not cancel the alarms; both are still scheduled.
		assertEquals(2, appAlarms().size());
		assertTrue(host.await(() -> !ScanController.isUpdatePending() && sent("clear_tip")));
		assertTrue(prefs.getLong("scan_date_new") > 0);
		assertTrue(host.await(() -> host.started.contains(UpdateDbService.class.getName()) && !UpdateDbService.isRunning()));

		String newConfig = "{\"scanCycle\":2,\"scanTime\":\"04:00\",\"updateTime\":\"05:00\"}";
		// A config change from the EMM app is stored and starts ConfigUpdateService; after the
		// list is cleared, boot completion starts that service and no other.
		host.emm.updateConfig(app, newConfig);
		host.settle(100);
		assertEquals(newConfig, prefs.getString("antivirus_config"));
		assertTrue(host.started.contains(ConfigUpdateService.class.getName()));
		host.started.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.settle(0);
		assertEquals("[" + ConfigUpdateService.class.getName() + "]", host.started.toString());
	}

	@Test
	public void job7_enableDisableAndDeviceRemoval() throws Exception {
		ScanAcvitity a = launch().get();
		// The enabled broadcast only shows a toast; the disabled broadcast also finishes the
		// screen.
		app.sendBroadcast(new Intent("com.nq.antivirus.broascast.enabled"));
		host.settle(0);
		assertEquals("Antivirus enabled", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		app.sendBroadcast(new Intent("com.nq.antivirus.broascast.disabled"));
		host.settle(0);
		assertEquals("Antivirus disabled", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		a = launch().get();
		assertTrue(ServiceInitializer.isReady(app));
		// Device removal clears the stored config, finishes the screen, undoes initialisation and
		// cancels both app alarms.
		app.sendBroadcast(new Intent("com.nq.mdm.broadcast.removedevice"));
		assertTrue(host.await(() -> "".equals(prefs.getString("antivirus_config"))));
		assertTrue(a.isFinishing());
		assertFalse(ServiceInitializer.isReady(app));
		assertEquals(0, appAlarms().size());
		a = launch().get();
		// This broadcast also finishes the screen.
		app.sendBroadcast(new Intent("com.nsky.mdm.action.enterprise.app.delete"));
		host.settle(0);
		assertTrue(a.isFinishing());
	}
}
