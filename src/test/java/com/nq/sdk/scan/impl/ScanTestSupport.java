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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared set-up of the scan tests: fresh singletons, planted files and packages, SDK events. */
final class ScanTestSupport {
	/** content whose MD5 is in the bundled nqvirus.db */
	static final String INFECTED = "NQ-SDK-ANTIVIRUS-TEST-FILE";

	final Application app = RuntimeEnvironment.getApplication();
	final List<Intent> events = new CopyOnWriteArrayList<Intent>();

	ScanTestSupport() throws Exception {
		setStatic(VirusDbManager.class, "instance", null);
		setStatic(ScanManager.class, "instance", null);
		setStatic(PrefsManager.class, "instance", null);
		setStatic(RealtimeMonitor.class, "enabled", false);
		setStatic(ScanWorker.class, "runningCount", 0);
		// no network: the cloud step ends at once with ERR_CLOUD_NO_NETWORK
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				events.add(intent);
			}
		}, new IntentFilter(EventDispatcher.ACTION), Context.RECEIVER_NOT_EXPORTED);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static File write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	void install(String packageName, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the event arrives (15 s at most). */
	Intent await(String event) throws InterruptedException {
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
		return null;
	}
}
