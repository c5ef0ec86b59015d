/*
 * Runs UpdateDbService.upgrade three times and records every message it posts to its handler as
 * what:arg1. The first run follows a newly published database, after which the virus engine names
 * a file whose MD5 matches the published entry. The second run follows the same published data.
 * The third runs with the servers stopped. checkPrivilege returns -1 at the end.
 */
package com.nq.mdm.antivirusplugin.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nq.mdm.antivirusplugin.support.AppHost;
import com.nq.sdk.scan.impl.VirusDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Job 4: the update steps behind the (always refused) purchase check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDbServiceTest {

	@Test
	public void privilegeRefusedWhileUrlDownloadAndInstallStepsWork() throws Exception {
		AppHost host = new AppHost();
		// Index 1 is UpdateDbService, because AppHost binds ConfigUpdateService first and this
		// service second.
		UpdateDbService service = (UpdateDbService) host.services.get(1);
		final List<String> messages = new ArrayList<String>();
		// The handler is on the main looper, so messages are recorded only when that looper is
		// idled after each upgrade.
		service.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what + ":" + msg.arg1);
			}
		});
		String content = "NEW-THREAT-CONTENT";
		// An entry line is the lowercase 32-digit MD5 of the file body followed by the threat
		// name; %032x keeps the leading zeros that BigInteger.toString(16) would drop.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"))));
		host.update.publish("20250101", (md5 + " New.Threat.a test\n").getBytes("UTF-8"));
		service.upgrade();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0:1, 0:2, 1:0]", messages.toString());
		assertEquals("20250101", com.nq.sdk.VirusDbVersion.current(host.app));
		File file = new File(host.app.getFilesDir(), "new.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		// new.bin holds exactly the hashed content, so checkFile returning the name from the
		// published entry shows the installed database is the one in use.
		assertEquals("New.Threat.a", VirusDbManager.getInstance(host.app).checkFile(file.getPath(), "new.bin",
				host.app.getCacheDir().getPath(), false));

		messages.clear();
		service.upgrade();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0:1, 1:1]", messages.toString());

		// The servers are stopped before the third run, which ends with arg1 -1.
		host.stop();
		messages.clear();
		service.upgrade();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0:1, 2:-1, 1:-1]", messages.toString());
		assertEquals(-1, service.checkPrivilege());
	}
}
