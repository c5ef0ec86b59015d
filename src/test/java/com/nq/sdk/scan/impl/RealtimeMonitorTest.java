/*
 * Covers the realtime paths of the scanner under Robolectric, using ScanTestSupport for the
 * application, fake installs, infected content and a wait on events by name that returns their
 * Intent. One test starts MainService in monitor mode and sends a package-added broadcast. It
 * feeds the service command this queues back into the same service, first to find a threat and
 * then, after a clean reinstall, to drop it. Another drives a FileWatcher's events by hand to
 * check the delay before a file is scanned. The last checks which alarms the service schedules and
 * runs a silent scan.
 */
package com.nq.sdk.scan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;
import android.os.Looper;

import com.nq.sdk.scan.ScanPaths;
import com.nq.sdk.scan.model.ScanResult;
import com.nq.sdk.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RealtimeMonitorTest {
	private ScanTestSupport t;

	@Before
	public void setUp() throws Exception {
		t = new ScanTestSupport();
	}

	@Test
	public void addedPackageIsScannedThroughMainService() throws Exception {
		// MonitorCommand 1 in the start intent turns on realtime protection, which the
		// REALTIME_PROTECTION_RUNNING event confirms.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class,
				new Intent().putExtra("MonitorCommand", 1)).create().startCommand(0, 1);
		t.await("REALTIME_PROTECTION_RUNNING");
		t.install("com.test.added", t.apk("new.apk", ScanTestSupport.INFECTED_DEX));
		t.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.test.added")));
		// Idling delivers the broadcast, and the reaction is a recorded service start with command
		// 16. Robolectric does not run a started service on its own, so the test passes that
		// intent back to the same controller.
		shadowOf(Looper.getMainLooper()).idle();

		Intent command = shadowOf(t.app).getNextStartedService();
		assertEquals(16, command.getIntExtra("command", 0));
		service.withIntent(command).startCommand(0, 2);
		assertEquals("com.test.added", t.await("PACKAGE_SCAN_START").getStringExtra("packageName"));
		ScanResult result = (ScanResult) t.await("THREAT_FOUND").getSerializableExtra("result");
		assertEquals("com.test.added", result.packageName);
		assertEquals("a.test.NQSDK.TestDex", result.name);

		// replaced by a clean build (command 17): the kept threat is dropped
		t.install("com.test.added", t.apk("new2.apk", "clean"));
		service.withIntent(new Intent(command).putExtra("command", 17)).startCommand(0, 3);
		assertEquals("com.test.added", t.await("PACKAGE_NOT_FOUND").getStringExtra("packageName"));
	}

	@Test
	public void newFileIsCheckedAfterItsLastWrite() throws Exception {
		File file = ScanTestSupport.write(new File(ScanPaths.downloadDir, "bad.txt"), ScanTestSupport.INFECTED);
		FileWatcher watcher = new FileWatcher(ScanPaths.downloadDir, t.app);
		// A CLOSE_WRITE schedules a delayed check, and the MODIFY after it removes that check.
		// getNextScheduledTaskTime therefore returns Duration.ZERO, meaning nothing is pending.
		watcher.onEvent(FileObserver.CLOSE_WRITE, file.getPath());
		// a new write cancels the pending check until the next CLOSE_WRITE
		watcher.onEvent(FileObserver.MODIFY, file.getPath());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		watcher.onEvent(FileObserver.CLOSE_WRITE, file.getPath());
		// Two closes in a row; after ten seconds of looper time no task remains pending, and the
		// threat event names this file.
		watcher.onEvent(FileObserver.CLOSE_WRITE, file.getPath());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		ScanResult result = (ScanResult) t.await("THREAT_FOUND").getSerializableExtra("result");
		assertEquals(file.getPath(), result.path);
	}

	@Test
	public void serviceSchedulesPeriodicAndSilentScansAndCommand25StartsOne() throws Exception {
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		// Command 7 makes the service set its alarms. Across all scheduled alarms, the saved
		// intents carry exactly commands 24 and 25.
		service.withIntent(MainService.buildIntent(t.app, 7)).startCommand(0, 1);
		AlarmManager am = (AlarmManager) t.app.getSystemService(Context.ALARM_SERVICE);
		Set<Integer> commands = new HashSet<Integer>();
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			commands.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("command", 0));
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(24, 25)), commands);

		t.install("com.test.bad", t.apk("bad.apk", ScanTestSupport.INFECTED_DEX));
		// Command 25 starts a silent scan. Two seconds of looper time pass before the wait for
		// SCAN_RESULT.
		service.withIntent(MainService.buildIntent(t.app, 25)).startCommand(0, 2);
		t.await("SILENT_SCAN_START");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotNull(t.await("SCAN_RESULT"));
	}
}
