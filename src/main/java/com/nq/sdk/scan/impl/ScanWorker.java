package com.nq.sdk.scan.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;

import com.nq.sdk.common.util.StorageUtil;
import com.nq.sdk.scan.callback.ScanCallback;
import com.nq.sdk.scan.callback.ScanTask;
import com.nq.sdk.scan.cloud.data.ApkInfo;
import com.nq.sdk.scan.cloud.data.SignatureCollector;
import com.nq.sdk.scan.model.ScanError;
import com.nq.sdk.scan.model.ScanResult;
import com.nq.sdk.scan.model.ScanType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One scan: installed packages, then (except a silent scan) the files under external storage,
 * each checked by VirusDbManager on a worker thread; then the cloud step (CloudScanTask) over the
 * packages. The scan ends with the first state the cloud step reports (or CANCEL from destroy),
 * and the callback gets onScanFinished with the threats found. Threats are kept by package name
 * or path, and the latest check of each replaces the kept one.
 */
public final class ScanWorker {
	/** workers started and not finished */
	private static int runningCount = 0;

	Context context;
	CloudController cloudController;
	/** ApkInfo of each scanned package, handed to the cloud step */
	ArrayList scanList = new ArrayList();

	private final VirusDbManager db;
	private final SignatureCollector signatures = new SignatureCollector();
	private final Map<String, ScanResult> results = new LinkedHashMap<String, ScanResult>();
	private ScanCallback callback;
	private Handler handler;
	private ScanType scanType = ScanType.SCAN_FULL;
	private ScanError state;
	private volatile boolean stopped;
	private boolean started;
	private boolean finished;
	private Runnable cloudTask;

	public ScanWorker(Context context) {
		this.context = context;
		db = VirusDbManager.getInstance(context);
	}

	public static synchronized int getRunningCount() {
		return runningCount;
	}

	public void setCallback(ScanCallback callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
	}

	public void setScanType(ScanType scanType) {
		this.scanType = scanType;
	}

	public void setState(ScanError state) {
		this.state = state;
	}

	public void reset() {
		synchronized (results) {
			results.clear();
		}
		scanList.clear();
		state = null;
	}

	/**
	 * Loads the virus database, installing a pending update, with a listener that hands the
	 * engine's extracted certificates to this worker.
	 */
	public void prepare() {
		SignatureFileListener listener = new SignatureFileListener();
		listener.setSignatureSink(signatures);
		db.setObserver(listener);
		db.updateIfNeeded();
	}

	public void start() {
		synchronized (ScanWorker.class) {
			runningCount++;
		}
		started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				scanAll();
			}
		}).start();
	}

	private void scanAll() {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onScanStart();
			}
		});
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		String root = Environment.getExternalStorageDirectory().getPath();
		// a silent scan covers the installed packages only
		boolean files = scanType != ScanType.SCAN_SILENT;
		int total = packages.size() + (files ? FileTreeWalker.countFiles(root) : 0);
		int index = 0;
		for (PackageInfo pkg : packages) {
			if (stopped) {
				return;
			}
			String label = pkg.applicationInfo.loadLabel(pm).toString();
			String sourceDir = pkg.applicationInfo.sourceDir;
			ScanResult result = check(sourceDir, pkg.packageName, label);

			ApkInfo apk = new ApkInfo();
			apk.setPackageName(pkg.packageName);
			apk.setName(label);
			apk.setSourceDir(sourceDir);
			apk.setVersionName(pkg.versionName);
			apk.setVersionCode(String.valueOf(pkg.versionCode));
			apk.setSystemApp((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			apk.setCertificate(signatures.take());
			scanList.add(apk);
			report(++index, total, label, sourceDir, result);
		}

		FileTreeWalker walker = new FileTreeWalker();
		if (files) {
			walker.start(root);
		}
		while (walker.hasNext()) {
			if (stopped) {
				return;
			}
			FileEntry entry = walker.next();
			if (!entry.isDirectory) {
				String name = new File(entry.path).getName();
				report(++index, total, name, entry.path, check(entry.path, null, name));
			}
		}

		if (!stopped) {
			cloudTask = new CloudScanTask(this);
			post(cloudTask);
		}
	}

	/** Per item: onFileScanned and onScanProgress (state 2 = checked). */
	private void report(final int index, int total, final String name, final String path, final ScanResult result) {
		final int percent = index * 100 / total;
		post(new Runnable() {
			@Override
			public void run() {
				callback.onFileScanned(index, result == null ? 0 : 2, name, path, result);
				callback.onScanProgress(percent, 2, path, result == null ? null : result.name, result);
			}
		});
	}

	/** Checks one file; a threat is kept under the package name, or the path for a plain file. */
	private ScanResult check(String path, String packageName, String name) {
		if (!db.isReady()) {
			db.updateIfNeeded();
		}
		String virusName = db.checkFile(path, packageName == null ? name : packageName,
				StorageUtil.getTempDirPath(context), false);
		String key = packageName == null ? path : packageName;
		if (virusName == null) {
			synchronized (results) {
				results.remove(key);
			}
			return null;
		}
		ScanResult result = new ScanResult();
		result.name = virusName;
		result.path = path;
		result.packageName = packageName;
		result.appName = name;
		synchronized (results) {
			results.put(key, result);
		}
		return result;
	}

	/**
	 * Checks one app's apk (apkPath) and keeps a threat under its package name.
	 * The task and the return value get 1 for a threat, 0 for clean.
	 */
	public int scan(ScanTask task, String apkPath, String packageName) {
		int ret = check(apkPath, packageName, packageName) == null ? 0 : 1;
		if (task != null) {
			task.setResult(ret);
		}
		return ret;
	}

	public ScanResult findResult(String packageName) {
		synchronized (results) {
			return results.get(packageName);
		}
	}

	/** Checks the file now; null when clean. */
	public ScanResult getResultByPath(String filePath) {
		return check(filePath, null, new File(filePath).getName());
	}

	/** onScanProgress state 3: the cloud step has started. */
	public void onCloudScanStart() {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onScanProgress(100, 3, null, null, null);
			}
		});
	}

	/**
	 * Reports a state of the cloud step; the first one reported (or set by setState) ends the
	 * scan.
	 */
	public void notifyState(final ScanError error) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onScanStateChanged(error);
				if (error != ScanError.COMPLETE) {
					callback.onScanError(error);
				}
			}
		});
		if (state == null) {
			state = error;
		}
		finish();
	}

	private void finish() {
		synchronized (this) {
			if (!started || finished) {
				return;
			}
			finished = true;
		}
		synchronized (ScanWorker.class) {
			runningCount--;
		}
		final ScanError end = state;
		final ArrayList list;
		synchronized (results) {
			list = new ArrayList(results.values());
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onScanFinished(end, list);
			}
		});
	}

	/** Stops a running scan: onScanStop, then it finishes with CANCEL. */
	public void destroy() {
		stopped = true;
		synchronized (this) {
			if (!started || finished) {
				return;
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onScanStop();
			}
		});
		if (handler != null && cloudTask != null) {
			handler.removeCallbacks(cloudTask);
		}
		if (cloudController != null) {
			cloudController.cancel();
		} else {
			notifyState(ScanError.CANCEL);
		}
	}

	private void post(Runnable r) {
		if (callback == null) {
			return;
		}
		if (handler != null) {
			handler.post(r);
		} else {
			r.run();
		}
	}
}
