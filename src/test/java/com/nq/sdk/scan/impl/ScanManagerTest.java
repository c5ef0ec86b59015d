/*
 * Tests the local scan machinery. It covers a periodic scan started through MainService with the
 * cloud and upload stubs behind it, the order and depth in which FileTreeWalker returns entries,
 * and the static counters ScanScheduler keeps across scans. The periodic test saves and restores
 * the static ServerConfig.cloudServer and fakes Wi-Fi. It places infected and clean content both
 * on external storage and as installed packages. ScanTestSupport supplies the application, fake
 * installs and a wait for events by name.
 */
package com.nq.sdk.scan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.nq.sdk.common.ServerConfig;
import com.nq.sdk.scan.model.ScanError;
import com.nq.sdk.scan.model.ScanResult;
import com.nq.sdk.service.MainService;
import com.nq.sdk.stub.CloudServerStub;
import com.nq.sdk.stub.SuspectUploadStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanManagerTest {
	private ScanTestSupport t;

	@Before
	public void setUp() throws Exception {
		t = new ScanTestSupport();
	}

	@Test
	public void periodicScanFromMainServiceReportsInfectedFilesAndPackagesOnly() throws Exception {
		SuspectUploadStub uploads = new SuspectUploadStub(0, new File(t.app.getCacheDir(), "uploads"));
		CloudServerStub cloud = new CloudServerStub(0, uploads);
		// Kept so the static server address can be put back once this test is done with the stub.
		String server = ServerConfig.cloudServer;
		ServerConfig.cloudServer = cloud.getUrl();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		File sd = Environment.getExternalStorageDirectory();
		File badFile = ScanTestSupport.write(new File(sd, "Download/bad.txt"), ScanTestSupport.INFECTED);
		ScanTestSupport.write(new File(sd, "docs/good.txt"), "hello");
		File badApk = t.apk("bad.apk", ScanTestSupport.INFECTED_DEX);
		t.install("com.test.bad", badApk);
		t.install("com.test.good", t.apk("good.apk", "clean"));

		// Command 24 runs the periodic scan, and its SCAN_RESULT event is tagged SCAN_PERIOD.
		Robolectric.buildService(MainService.class, MainService.buildIntent(t.app, 24)).create().startCommand(0, 1);
		Intent event = t.await("SCAN_RESULT");
		// The stubs are stopped and the server restored before any assert, so they are released
		// even if an assert below fails.
		cloud.stop();
		uploads.stop();
		ServerConfig.cloudServer = server;

		assertEquals("SCAN_PERIOD", event.getStringExtra("scanType"));
		assertFalse(cloud.requestTypes.isEmpty());
		Set<String> found = new HashSet<String>();
		for (Object o : (ArrayList) event.getSerializableExtra("results")) {
			found.add(((ScanResult) o).path);
		}
		// Only the infected text file and the infected apk are reported; good.txt and the clean
		// package are not.
		assertEquals(new HashSet<String>(Arrays.asList(badFile.getPath(), badApk.getPath())), found);
		ScanManager manager = ScanManager.getInstance(t.app);
		// findResult returns the threat stored for an infected package and null for a clean one.
		assertEquals("a.test.NQSDK.TestDex", manager.findResult("com.test.bad").name);
		assertNull(manager.findResult("com.test.good"));
		assertFalse(manager.isScanning());
	}

	@Test
	public void fileTreeWalkerListsFilesBeforeSubfoldersAndOpensFoldersLazily() throws Exception {
		File root = new File(t.app.getFilesDir(), "walk");
		ScanTestSupport.write(new File(root, "d/a.txt"), "a");
		ScanTestSupport.write(new File(root, "d/sub/c.txt"), "c");
		FileTreeWalker walker = new FileTreeWalker();
		// The first entry is d/a.txt at depth 1, and sub comes next as a directory entry before
		// its own contents. The file in sub, d/sub/c.txt, is at depth 2, and a null marks the end
		// of the walk.
		walker.start(root.getPath());

		FileEntry a = walker.next();
		FileEntry sub = walker.next();
		assertEquals(new File(root, "d/a.txt").getPath(), a.path);
		assertEquals(1, a.depth);
		assertTrue(sub.isDirectory);
		assertTrue(walker.hasNext());
		FileEntry c = walker.next();
		assertEquals(new File(root, "d/sub/c.txt").getPath(), c.path);
		assertEquals(2, c.depth);
		assertNull(walker.next());
		// countFiles counts the two files and leaves out the folders.
		assertEquals(2, FileTreeWalker.countFiles(root.getPath()));
	}

	@Test
	public void scanSchedulerCounters() throws Exception {
		ScanScheduler scheduler = new ScanScheduler(t.app);
		// The counters are static, so they are set to known values before each step.
		ScanScheduler.threatCount = 0;
		ScanScheduler.completedCount = 5;
		scheduler.onScanStart();
		ScanResult threat = new ScanResult();
		// After these calls completedCount is 2, not 3, because the last call has a null path.
		// threatCount is 1, from the one call that carries a threat.
		scheduler.onScanProgress(50, 2, "/a", null, null);
		scheduler.onScanProgress(100, 2, "/b", "V", threat);
		scheduler.onScanProgress(100, 3, null, null, null);
		assertEquals(2, ScanScheduler.completedCount);
		assertEquals(1, ScanScheduler.threatCount);

		// a clean scan keeps its item count and duration
		scheduler.scanStartTime = System.currentTimeMillis() - 65400;
		scheduler.onScanFinished(ScanError.COMPLETE, new ArrayList());
		assertEquals(0, ScanScheduler.threatCount);
		assertEquals(2, ScanScheduler.lastCompletedCount);
		assertEquals(65, ScanScheduler.scanDurationSeconds);

		// threats: the list size counts, the result event goes out, the clean-scan figures stay
		ScanScheduler.completedCount = 7;
		ArrayList<ScanResult> threats = new ArrayList<ScanResult>();
		threats.add(threat);
		// threatCount takes the list size of 1. lastCompletedCount stays 2 even though
		// completedCount is now 7.
		scheduler.onScanFinished(ScanError.COMPLETE, threats);
		assertEquals(1, ScanScheduler.threatCount);
		assertEquals(2, ScanScheduler.lastCompletedCount);
		assertEquals("SCAN_SILENT", t.await("SCAN_RESULT").getStringExtra("scanType"));

		// COMPLETE starts MainService command 7 five seconds later
		scheduler.onScanStateChanged(ScanError.COMPLETE);
		// Five seconds of looper time let the delayed service start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent started = shadowOf(t.app).getNextStartedService();
		assertEquals(7, started.getIntExtra("command", 0));
	}
}
