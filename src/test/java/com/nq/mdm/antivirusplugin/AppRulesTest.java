/*
 * Checks two rules directly, without a screen: ConfigParser turns the MDM JSON config into a
 * ScanConfig or returns null when the config cannot be scheduled, and AppScanStore turns scan
 * results into AppInfo rows that it saves, lists by type and looks up by package, all against the
 * Robolectric application context.
 */
package com.nq.mdm.antivirusplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nq.mdm.antivirusplugin.db.AppDbHelper;
import com.nq.mdm.antivirusplugin.db.AppScanStore;
import com.nq.mdm.antivirusplugin.model.AppInfo;
import com.nq.mdm.antivirusplugin.model.ScanConfig;
import com.nq.mdm.antivirusplugin.util.ConfigParser;
import com.nq.sdk.scan.model.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the MDM config format and the threat store. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	@Test
	public void configParserReadsTheMdmConfigAndRejectsWhatCannotBeScheduled() {
		// A full config: every field is read as given, and a one-digit hour such as 2:05 is
		// accepted and kept exactly as written, not padded.
		ScanConfig c = ConfigParser.parse("{\"scanCycle\":3,\"scanTime\":\"2:05\",\"updateTime\":\"23:59\",\"isremove\":true}");
		assertEquals(3, c.getCycle());
		assertEquals("2:05", c.getScanTime());
		assertEquals("23:59", c.getUpdateTime());
		assertTrue(c.isRemove());
		// With scanCycle and isremove left out, the cycle falls back to 1 and removal to false.
		c = ConfigParser.parse("{\"scanTime\":\"02:00\",\"updateTime\":\"03:00\"}");
		assertEquals(1, c.getCycle());
		assertFalse(c.isRemove());
		// Each of these parses to null: an empty string, an hour of 24, a config without
		// updateTime and a cycle of 0.
		String[] bad = {"", "{\"scanTime\":\"24:00\",\"updateTime\":\"03:00\"}",
				"{\"scanTime\":\"02:00\"}", "{\"scanCycle\":0,\"scanTime\":\"02:00\",\"updateTime\":\"03:00\"}"};
		for (String s : bad) {
			// The input string is the assertion message, so a failure names the config that
			// slipped through.
			assertNull(s, ConfigParser.parse(s));
		}
	}

	@Test
	public void storeKeepsOneRowPerThreatAndListsByType() {
		Context app = RuntimeEnvironment.getApplication();
		ScanResult file = new ScanResult();
		file.name = "V.File";
		file.path = "/sdcard/a.txt";
		file.appName = "a.txt";
		ScanResult pkg = new ScanResult();
		pkg.name = "V.App";
		pkg.path = "/data/app/bad.apk";
		pkg.packageName = "com.bad.app";
		pkg.appName = "Bad";
		// file is saved twice; the count of 2 below shows that the second save of the same threat
		// adds no row.
		for (ScanResult r : new ScanResult[] {file, pkg, file}) {
			AppScanStore.save(app, AppScanStore.toAppInfo(r));
		}
		assertEquals(2, new AppDbHelper(app).count());
		AppInfo f = (AppInfo) AppScanStore.getAppList(app, AppInfo.TYPE_FILE).get(0);
		// For a file threat, toAppInfo puts the file path where the package name goes, so
		// findByPackage also finds files by path.
		assertEquals("/sdcard/a.txt", f.getPackageName());
		assertEquals("V.File", f.getVirusName());
		assertEquals("com.bad.app", ((AppInfo) AppScanStore.getAppList(app, AppInfo.TYPE_APP).get(0)).getPackageName());
		// Asking for type 3 returns both rows, the file and the app.
		assertEquals(2, AppScanStore.getAppList(app, 3).size());
		// The path given here differs from the stored one, and the lookup below still finds the
		// row.
		AppScanStore.remove(app, "com.bad.app", "/other.apk");
		assertEquals("Bad", AppScanStore.findByPackage(app, "com.bad.app").getName());
	}
}
