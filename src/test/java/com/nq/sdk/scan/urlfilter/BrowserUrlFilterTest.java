/*
 * Tests BrowserUrlFilter in two ways: a browser history row leading to a MALICIOUS_URL broadcast
 * and a CSV log line, and direct checkUrl answers. The answers seen are 1 for black, 0 for white
 * or clean, -1 when the server is stopped and the URL is not stored, and -2 with no network. setUp
 * clears both singletons and starts UrlCheckServer, which flags only BAD; tearDown stops it.
 * Record type 0 is the white list and type 1 the black list.
 */
package com.nq.sdk.scan.urlfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.jallaren.db.sqlite.Selector;
import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.scan.urlfilter.stub.BrowserHistoryProvider;
import com.nq.sdk.scan.urlfilter.stub.UrlCheckServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserUrlFilterTest {
	private static final String BAD = "http://bad.example/login/"; // stored as http://bad.example/login
	private Application app;
	private UrlCheckServer server;

	@Before
	public void setUp() throws Exception {
		for (Class<?> c : new Class<?>[] { BrowserUrlFilter.class, WebBlockController.class }) {
			Field f = c.getDeclaredField("instance"); // singletons outlive a test's application
			f.setAccessible(true);
			f.set(null, null);
		}
		app = RuntimeEnvironment.getApplication();
		server = new UrlCheckServer(Collections.singletonMap(BAD, "phishing page"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Each test gets a new instance because setUp cleared the singleton, and start must run before
	 * checkUrl is used.
	 */
	private BrowserUrlFilter started() {
		BrowserUrlFilter filter = BrowserUrlFilter.getInstance(app);
		filter.start();
		return filter;
	}

	private static UrlRecord record(String url, int type) {
		UrlRecord r = new UrlRecord();
		r.setUrl(url);
		r.setType(type);
		return r;
	}

	private List<UrlRecord> stored(BrowserUrlFilter filter, int type) {
		return filter.db.findAll(Selector.from(UrlRecord.class).where("type", "=", type));
	}

	@Test
	public void visitToBlackListedUrlEndsInMaliciousUrlEventAndLogLine() throws Exception {
		// The filter observes history under this authority, and the insert below uses the same
		// authority.
		Robolectric.setupContentProvider(BrowserHistoryProvider.class, "com.android.chrome.browser");
		// BlockCommand 1 starts the observers through WebBlockController instead of through
		// started().
		WebBlockController.handleBlockCommand(app, new Intent().putExtra("BlockCommand", 1));
		Thread.sleep(5); // rows must be dated after the observers started
		ContentValues row = new ContentValues();
		row.put("url", BAD);
		// The date is one ms before now, which is still after the observers started thanks to the
		// 5 ms sleep.
		row.put("date", System.currentTimeMillis() - 1);
		app.getContentResolver().insert(Uri.parse("content://com.android.chrome.browser/history"), row);

		final Intent[] event = new Intent[1];
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("MALICIOUS_URL".equals(intent.getStringExtra("event"))) {
					event[0] = intent;
				}
			}
		}, new IntentFilter(EventDispatcher.ACTION), Context.RECEIVER_NOT_EXPORTED);
		// Up to 500 rounds of idle plus a 20 ms sleep, about 10 s, before the assertion gives up.
		for (int i = 0; i < 500 && event[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull(event[0]);
		assertEquals(BAD, event[0].getStringExtra("url"));
		assertEquals("phishing page", event[0].getStringExtra("detail"));
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "malicious_website_log.csv").toPath()));
		// The log quotes the URL as visited, with its trailing slash, not in the stored form.
		assertTrue(log, log.contains("\"" + BAD + "\""));
	}

	@Test
	public void concurrentChecksKeepTheirOwnReplies() throws Exception {
		final BrowserUrlFilter filter = started();
		// The loop below waits for the first count-down, which comes once the clean request is
		// being held. The test's own countDown then releases it, so BAD is checked while the clean
		// reply is still pending.
		CountDownLatch gate = new CountDownLatch(2);
		server.held.put("http://clean.example", gate);
		// Starts at 9, so a value that was never written shows up as a failure.
		final int[] clean = { 9 };
		Thread first = new Thread(() -> clean[0] = filter.checkUrl("http://clean.example"));
		first.start();
		while (gate.getCount() == 2) {
			Thread.sleep(5);
		}
		assertEquals(1, filter.checkUrl(BAD));
		gate.countDown();
		first.join();
		assertEquals(0, clean[0]);
	}

	@Test
	public void blackIsCheckedBeforeWhite() {
		BrowserUrlFilter filter = started();
		filter.db.save(record("http://both.example", 0));
		filter.db.save(record("http://both.example", 1));
		// With the server stopped, the answer comes only from the stored rows. The trailing slash
		// in the query still matches the stored URL.
		server.stop();
		assertEquals(1, filter.checkUrl("http://both.example/"));
	}

	@Test
	public void listsKeepAtMost500WhiteAnd200BlackDroppingTheOldest() {
		BrowserUrlFilter filter = started();
		// The lists are filled exactly to their caps, 500 white and 200 black. One new white URL
		// and one new black URL then push out w0 and b0.
		for (int i = 0; i < 500; i++) {
			filter.db.save(record("http://w" + i + ".example", 0));
		}
		for (int i = 0; i < 200; i++) {
			filter.db.save(record("http://b" + i + ".example", 1));
		}
		assertEquals(0, filter.checkUrl("http://new.example"));
		assertEquals(1, filter.checkUrl(BAD));
		List<UrlRecord> white = stored(filter, 0);
		List<UrlRecord> black = stored(filter, 1);
		assertEquals(500, white.size());
		assertEquals(200, black.size());
		assertEquals(1, filter.checkUrl("http://b1.example")); // oldest black gone, next kept
		server.stop();
		// With the server stopped, w0 and b0 give -1, which shows they were dropped while b1 is
		// still answered from the black list.
		assertEquals(-1, filter.checkUrl("http://w0.example"));
		assertEquals(-1, filter.checkUrl("http://b0.example"));
		// The last black row is BAD, saved with the server's detail text.
		assertEquals("phishing page", black.get(199).getDetail());
	}

	@Test
	public void withoutNetworkOnlyStoredUrlsAreAnswered() {
		BrowserUrlFilter filter = started();
		filter.db.save(record("http://known.example", 0));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, filter.checkUrl("known.example"));
		assertEquals(-2, filter.checkUrl("http://unknown.example"));
	}
}
