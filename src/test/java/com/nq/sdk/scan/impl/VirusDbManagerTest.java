/*
 * Checks VirusDbManager loading the bundled database, merging a downloaded one, the rules of
 * checkFile results and the outcome of failed upgrades. setUp builds ScanTestSupport first, so the
 * manager singleton and preferences are new, then fetches the manager and the temp directory. Most
 * lookups go through check.
 */
package com.nq.sdk.scan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.common.util.PrefKeys;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.PrefsStore;
import com.nq.sdk.common.util.StorageUtil;
import com.nq.sdk.VirusDbVersion;
import com.nq.sdk.scan.callback.ScanTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VirusDbManagerTest {
	private ScanTestSupport t;
	private VirusDbManager db;
	private String tmp;

	@Before
	public void setUp() throws Exception {
		t = new ScanTestSupport();
		db = VirusDbManager.getInstance(t.app);
		tmp = StorageUtil.getTempDirPath(t.app);
	}

	private String check(File f) {
		// Passes the file's own name and a final flag of false.
		return db.checkFile(f.getPath(), f.getName(), tmp, false);
	}

	@Test
	public void loadsBundledDatabaseThenInstallsDownloadedOne() throws Exception {
		// The first call loads the bundled database and reports true; its version is 20240601.
		assertTrue(db.updateIfNeeded());
		assertEquals("20240601", VirusDbVersion.current(t.app));
		File infected = ScanTestSupport.write(new File(t.app.getFilesDir(), "t.txt"), ScanTestSupport.INFECTED);
		File later = ScanTestSupport.write(new File(t.app.getFilesDir(), "later.txt"), "NEW-VIRUS-CONTENT");
		assertEquals("Test.NQSDK.TestFile.a", check(infected));
		assertNull(check(later));

		// An update holds one "md5 name" line per signature, here the MD5 of later.txt's content.
		// The two preference keys below are what the next updateIfNeeded picks up.
		File update = ScanTestSupport.write(new File(t.app.getCacheDir(), "update.db"),
				DeviceInfo.getMd5(later.getPath()) + " Test.NQSDK.Later.b\n");
		PrefsStore prefs = PrefsManager.getInstance(t.app).store;
		prefs.putString(PrefKeys.newVirusDBVer, "20240701");
		prefs.putString(PrefKeys.newVirusDBPath, update.getPath());
		assertTrue(db.updateIfNeeded());

		// The merged database knows the new signature, keeps the bundled one, removes the
		// downloaded file and advances the version.
		assertEquals("Test.NQSDK.Later.b", check(later));
		assertEquals("Test.NQSDK.TestFile.a", check(infected));
		assertFalse(update.exists());
		assertEquals("20240701", VirusDbVersion.current(t.app));
	}

	private File zip(String name, String... entries) throws Exception {
		return ScanTestSupport.zip(new File(t.app.getFilesDir(), name), entries);
	}

	@Test
	public void checkFileResultRules() throws Exception {
		db.updateIfNeeded();
		File dex = zip("dex.apk", "classes.dex", ScanTestSupport.INFECTED_DEX, "META-INF/CERT.RSA", "cert");
		assertEquals("a.test.NQSDK.TestDex", check(dex));
		// an exact match does not look inside the archive
		assertNull(db.checkFile(dex.getPath(), "dex", tmp, true));
		// Two classes.dex entries give "duplicate_dex" whatever they contain, here "a" and "b".
		assertEquals("duplicate_dex", check(zip("dup.apk", "classes.dex", "a", "classes.de#", "b")));
		assertNull(check(zip("clean.apk", "classes.dex", "a", "res/x", "b")));
		// Content on the whitelist yields null, just like a clean file.
		assertNull(check(ScanTestSupport.write(new File(t.app.getFilesDir(), "w"), "NQ-SDK-WHITELIST-TEST-FILE")));
		// err != 0 (unreadable file)
		assertNull(check(new File(t.app.getFilesDir(), "missing")));
	}

	@Test
	public void failedUpgradeKeepsVersionAndDeletesFile() throws Exception {
		db.updateIfNeeded();
		File bad = ScanTestSupport.write(new File(t.app.getCacheDir(), "bad.db"), "no signatures here\n");
		// A one-element array lets the anonymous callback hand its result back to the test.
		final int[] result = { -1 };
		int ret = db.upgradeVirusDb(new ScanTask() {
			@Override
			public void setResult(int r) {
				result[0] = r;
			}
		}, bad.getPath(), "20240801");
		assertTrue(ret != 0);
		// The return code and the code given to setResult must agree.
		assertEquals(ret, result[0]);
		assertFalse(bad.exists());
		assertEquals("20240601", VirusDbVersion.current(t.app));
		assertEquals("Test.NQSDK.TestFile.a",
				check(ScanTestSupport.write(new File(t.app.getFilesDir(), "t"), ScanTestSupport.INFECTED)));

		// a reload that fails leaves the manager not ready
		File dir = new File(t.app.getFilesDir(), "virusdb");
		// The directory must be empty before delete can succeed, so its files are removed first.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		// A plain file now sits where the database directory was, so the reload after the upgrade
		// cannot succeed.
		assertTrue(dir.delete() && dir.createNewFile());
		// The first failed upgrade deleted bad, so it is written again.
		ScanTestSupport.write(bad, "no signatures here\n");
		assertTrue(db.upgradeVirusDb(null, bad.getPath(), "20240801") != 0);
		assertFalse(db.isReady());
	}
}
