package com.nq.mdm.antivirusplugin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.nq.mdm.antivirusplugin.ui.UpdateHandler;
import com.nq.mdm.antivirusplugin.util.Logger;
import com.nq.sdk.scan.impl.VirusDbManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Virus database update from the update server (setting "nq.update.server"): step 0 privilege
 * (purchase) check, step 1 upgrade URL, step 2 download and install through VirusDbManager.
 * Steps and results go to the bound screen's handler; the end is broadcast as
 * "com.nq.mdm.scan.or.update.finish".
 */
public class UpdateDbService extends Service {
	private static final String TAG = "UpdateDbService";
	private static volatile boolean running;
	private Handler handler;

	public class UpdateBinder extends Binder {
		public UpdateDbService getService() {
			return UpdateDbService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new UpdateBinder();
	}

	/** Started (not bound) by ScanController for a scheduled update. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		update();
		return START_NOT_STICKY;
	}

	public static boolean isRunning() {
		return running;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void update() {
		if (running) {
			return;
		}
		running = true;
		new Thread("virus-db-update") {
			@Override
			public void run() {
				try {
					notifyStep(UpdateHandler.MSG_STEP, 0);
					int code = checkPrivilege();
					if (code != 0) {
						fail(code);
					} else {
						upgrade();
					}
				} finally {
					running = false;
					sendBroadcast(new Intent("com.nq.mdm.scan.or.update.finish").setPackage(getPackageName()));
				}
			}
		}.start();
	}

	/** 0 when the server grants updates, its refusal code otherwise, -1 when it can't be reached. */
	int checkPrivilege() {
		try {
			return request("/privilege?package=" + getPackageName()).getInt("code");
		} catch (IOException e) {
			Logger.info(TAG, "privilege check failed: " + e);
			return -1;
		} catch (JSONException e) {
			return -1;
		}
	}

	/** Steps 1 and 2: the newest database's URL, then download and install it. */
	void upgrade() {
		notifyStep(UpdateHandler.MSG_STEP, 1);
		String current = com.nq.sdk.VirusDbVersion.current(this);
		String version;
		String url;
		try {
			JSONObject info = request("/url?version=" + current);
			version = info.optString("version");
			url = info.optString("url");
		} catch (IOException e) {
			fail(-1);
			return;
		} catch (JSONException e) {
			fail(-1);
			return;
		}
		if (version.length() == 0 || url.length() == 0 || version.equals(current)) {
			notifyStep(UpdateHandler.MSG_FINISHED, 1);
			return;
		}
		notifyStep(UpdateHandler.MSG_STEP, 2);
		File file = new File(getCacheDir(), "virusdb_" + version + ".tmp");
		try {
			download(url, file);
		} catch (IOException e) {
			fail(-1);
			return;
		}
		int ret = VirusDbManager.getInstance(this).upgradeVirusDb(null, file.getAbsolutePath(), version);
		Logger.info(TAG, "upgradeVirusDb " + version + " -> " + ret);
		// An engine code of 1 would read as "no update needed"
		notifyStep(UpdateHandler.MSG_FINISHED, ret == 1 ? 2 : ret);
	}

	/** The error's toast, then the end of the update (a failure), which closes the dialog. */
	private void fail(int code) {
		notifyStep(UpdateHandler.MSG_ERROR, code);
		notifyStep(UpdateHandler.MSG_FINISHED, -1);
	}

	private void notifyStep(int what, int arg) {
		if (handler != null) {
			handler.obtainMessage(what, arg, 0).sendToTarget();
		}
	}

	private static JSONObject request(String path) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		OutputStream out = new FileOutputStream(file);
		try {
			copy(conn.getInputStream(), out);
		} finally {
			out.close();
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
	}

	static String serverUrl() {
		return System.getProperty("nq.update.server", "http://127.0.0.1:18084/update");
	}
}
