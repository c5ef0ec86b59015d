/*
 * Gives each scan test a clean starting state and helpers to plant files, packages and read SDK
 * events. The constructor clears the static instance fields and counters of the scan classes by
 * reflection, so state left by an earlier test does not carry over. It removes the active network
 * and registers a receiver that stores every broadcast on EventDispatcher.ACTION in events. The
 * support object must be built before the managers are fetched, so they are created for this
 * test's application. write and zip put files on disk, apk and install expose one as an installed
 * package, and await pumps the main looper until a stored event matches.
 */
package com.nq.sdk.scan.impl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.event.EventDispatcher;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shared set-up of the scan tests: fresh singletons, planted files and packages, SDK events. */
final class ScanTestSupport {
	/** content whose MD5 is in the bundled nqvirus.db */
	static final String INFECTED = "NQ-SDK-ANTIVIRUS-TEST-FILE";
	/** classes.dex content whose MD5 is in the bundled nqandroidvirus.db */
	static final String INFECTED_DEX = "NQ-SDK-ANTIVIRUS-TEST-DEX";

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write lets await iterate over a snapshot while the receiver appends, with no
	 * ConcurrentModificationException.
	 */
	final List<Intent> events = new CopyOnWriteArrayList<Intent>();

	ScanTestSupport() throws Exception {
		setStatic(VirusDbManager.class, "instance", null);
		setStatic(ScanManager.class, "instance", null);
		setStatic(PrefsManager.class, "instance", null);
		setStatic(RealtimeMonitor.class, "enabled", false);
		setStatic(ScanWorker.class, "runningCount", 0);
		// no network: the cloud step ends at once with ERR_CLOUD_NO_NETWORK
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Events are kept for the whole test, so a later await also sees events that arrived
		// before it was called.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent);
			}
		}, new IntentFilter(EventDispatcher.ACTION), Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * getDeclaredField finds only fields declared on c itself, and throws NoSuchFieldException if
	 * the name does not exist there.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static File write(File file, String content) throws Exception {
		return write(file, content, "UTF-8");
	}

	private static File write(File file, String content, String charset) throws Exception {
		// The file needs a parent directory, which is created here; getParentFile would be null
		// for a bare relative name.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes(charset));
		out.close();
		return file;
	}

	/** A zip of (name, content) pairs; "classes.de#" becomes a second "classes.dex". */
	static File zip(File file, String... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Entries come in pairs: an even index holds the name and the next index holds the
		// content, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry(entries[i]));
			zip.write(entries[i + 1].getBytes("UTF-8"));
		}
		zip.close();
		// ZipOutputStream rejects a duplicate entry name, so the second dex is written as
		// "classes.de#" and renamed in the raw bytes. ISO-8859-1 maps each byte to one char and
		// back, and both names are 11 chars long, so every offset stays valid.
		String raw = new String(bytes.toByteArray(), "ISO-8859-1").replace("classes.de#", "classes.dex");
		return write(file, raw, "ISO-8859-1");
	}

	/** An apk holding the dex content and a certificate. */
	File apk(String name, String dex) throws Exception {
		// The certificate bytes include the name, so two apks built here never share certificate
		// content.
		return zip(new File(app.getFilesDir(), name), "META-INF/CERT.RSA", "cert-" + name, "classes.dex", dex);
	}

	void install(String packageName, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.publicSourceDir = apk.getPath();
		// Both sourceDir and publicSourceDir point at the planted file, so whichever one the
		// scanner reads finds the apk.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the event arrives (15 s at most). */
	Intent await(String event) throws InterruptedException {
		// Each round idles the looper, scans all events and sleeps 50 ms, so the 15000 ms deadline
		// allows about 300 rounds. The first matching event in arrival order wins.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i : events) {
				if (event.equals(i.getStringExtra("event"))) {
					return i;
				}
			}
			Thread.sleep(50);
		}
		fail("no event " + event);
		// Unreachable, because fail throws an AssertionError.
		return null;
	}
}
