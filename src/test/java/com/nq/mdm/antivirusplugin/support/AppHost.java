/*
 * Sets up what each test needs around the app. It resets the app's and SDKs' static fields, starts
 * the update, upload and cloud servers and sets the SDK's cloud URL, installs the EMM app with a
 * fixed config and a successful verification reply, reports an active Wi-Fi connection, and allows
 * exact alarms. It then creates the app's two bindable services and registers them for their bind
 * actions. Tests move time forward with settle and await, which idle the main looper and build
 * every service the app has started. stop shuts down the three servers and belongs in a finally
 * block or @After.
 */
package com.nq.mdm.antivirusplugin.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nq.mdm.antivirusplugin.service.ConfigUpdateService;
import com.nq.mdm.antivirusplugin.service.UpdateDbService;
import com.nq.mdm.update.UpdateServer;
import com.nq.sdk.common.ServerConfig;
import com.nq.sdk.stub.CloudServerStub;
import com.nq.sdk.stub.SuspectUploadStub;
import com.obvivex.standin.EmmAppStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's and the outside world's part for the app: the stand-ins (EMM app, cloud, upload
 * and update servers) on this machine, the app's own services created when bound or started.
 */
public final class AppHost {
	/**
	 * The config the EMM app returns unless a test changes it: a cycle of 1, scan at 02:30 and
	 * update at 03:15; tests compare the stored preference and the alarm times against it.
	 */
	public static final String CONFIG = "{\"scanCycle\":1,\"scanTime\":\"02:30\",\"updateTime\":\"03:15\"}";

	public final Application app = RuntimeEnvironment.getApplication();
	public final EmmAppStandIn emm;
	public final CloudServerStub cloud;
	public final SuspectUploadStub uploads;
	public final UpdateServer update;
	/**
	 * Every service created here: the two bound ones first (ConfigUpdateService at 0,
	 * UpdateDbService at 1), then started ones in the order they were run.
	 */
	public final List<Service> services = new ArrayList<Service>();
	/** class names of the services the app started, in order */
	public final List<String> started = new ArrayList<String>();

	public AppHost() throws Exception {
		// Must come first, so the app's and SDKs' singletons are not left holding an earlier
		// test's application or flags.
		resetStatics();
		update = new UpdateServer(0);
		update.setUrlProperty();
		// The upload server is built before the cloud server because the cloud server is given it.
		uploads = new SuspectUploadStub(0, new File(app.getCacheDir(), "uploads"));
		cloud = new CloudServerStub(0, uploads);
		cloud.setUrlProperty();
		ServerConfig.cloudServer = cloud.getUrl();
		emm = EmmAppStandIn.install(app, CONFIG);
		// Tests that need a failed verification overwrite these two fields.
		emm.verifyStatus = 0;
		emm.verifyResult = "{\"hostId\":\"host-1\",\"userName\":\"alice\",\"tenantId\":\"t1\"}";
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection because the factory takes no argument for it.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// Bind order fixes the services' indexes in services.
		bindOwn(ConfigUpdateService.class, "com.nq.mdm.antivirusplugin.service");
		bindOwn(UpdateDbService.class, "com.nq.mdm.antivirusplugin.update.service");
	}

	/** Process-wide singletons of the app and its SDKs start afresh with this test's app. */
	static void resetStatics() throws Exception {
		String[][] fields = {{"com.nq.mdm.antivirusplugin.util.PreferenceHelper", "instance"},
				{"com.nq.mdm.antivirusplugin.core.AppEnvironment", "instance"},
				{"com.nq.mdm.antivirusplugin.util.ScanController", "scanPending"},
				{"com.nq.mdm.antivirusplugin.util.ScanController", "updatePending"},
				{"com.nq.mdm.antivirusplugin.service.UpdateDbService", "running"},
				{"com.nq.sdk.scan.impl.ScanManager", "instance"}, {"com.nq.sdk.scan.impl.VirusDbManager", "instance"},
				{"com.nq.sdk.common.util.PrefsManager", "instance"}, {"com.nq.sdk.scan.impl.ScanWorker", "runningCount"}};
		for (String[] f : fields) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			Class<?> t = field.getType();
			// boolean fields become false, int fields 0 and any other field null, so each listed
			// field must be boolean, int or a reference type.
			field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : null);
		}
	}

	/** Android creates the app's service when it is bound. */
	private void bindOwn(Class<? extends Service> cls, String action) {
		// The service is created up front and its onBind binder is registered for this intent, so
		// a bindService with the same action and package gets this instance's binder.
		Service service = Robolectric.buildService(cls).create().get();
		services.add(service);
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, cls), service.onBind(intent));
	}

	/** Android runs the services the app started. */
	@SuppressWarnings("unchecked")
	public void runStartedServices() throws Exception {
		Intent intent;
		// The loop runs until no started intent is left, so a service started from another
		// service's onStartCommand in this loop is run too.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The class to build comes from the component name, so intents without a component are
			// not run.
			if (intent.getComponent() != null) {
				started.add(intent.getComponent().getClassName());
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// create and then onStartCommand with flags 0 and start id 1.
				Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
				services.add(service);
			}
		}
	}

	/** Runs the main looper and started services for ms milliseconds, letting worker threads run. */
	public void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// A do-while, so settle(0) still runs one full round; the sleep gives worker threads time
		// to post results before the next idle.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		// A last idle runs what was posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Settles until the condition holds (15 s at most). */
	public boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// One idle-and-start round before each check; the call returns false once 15000 ms
			// pass without the condition holding.
			settle(0);
			if (condition.call()) {
				return true;
			}
			Thread.sleep(30);
		}
		return false;
	}

	/** Android delivers a broadcast with data to the manifest receivers whose filters match it;
	 * Robolectric registers them by action only. */
	public void sendToManifestReceivers(Intent intent) throws Exception {
		// Each matching receiver is made with its no-argument constructor, and its onReceive runs
		// at once on the calling thread.
		for (ResolveInfo ri : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(ri.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	public void stop() {
		// Called from finally or @After, so the servers are stopped even when a test fails.
		update.stop();
		cloud.stop();
		uploads.stop();
	}

	/** Texts of the TextViews shown on screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// isShown is false when the view or any ancestor is hidden, so the whole subtree is
		// skipped; TextViews with empty text are left out as well.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a width or height of 0 makes createBitmap
		// throw.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// the build dir: test-classes' parent
		File dir = new File(AppHost.class.getResource("AppHost.class").toURI());
		// Seven steps up from the class file pass its five package directories and test-classes.
		for (int i = 0; i < 7; i++) {
			dir = dir.getParentFile();
		}
		File file = new File(dir, "screenshots/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
