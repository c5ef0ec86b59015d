/*
 * Singleton that watches four browser bookmark and history providers and classifies visited URLs
 * as black, white or unchecked. start registers a BrowserHistoryObserver per provider; each change
 * leads a QueryThread into checkUrl, which consults the local SQLite lists first and otherwise
 * posts the encrypted URL to the cloud server, storing the verdict and reporting events. The
 * resolver, db, context and lastUrl fields are read directly by QueryThread, so start must run
 * before any query. The started flag both guards double registration and, through isCancelled,
 * lets release abort an HTTP post in progress.
 */
package com.nq.sdk.scan.urlfilter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;

import com.jallaren.crypt.Zlib;
import com.jallaren.date.NqDate;
import com.jallaren.db.DbUtils;
import com.jallaren.db.sqlite.Selector;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.AppLog;
import com.nq.sdk.common.ServerConfig;
import com.nq.sdk.common.util.PrefKeys;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.report.EventReporter;
import com.nq.sdk.common.request.RequestParams;
import com.nq.sdk.net.http.HttpPostClient;
import com.nq.sdk.net.http.HttpResponseListener;
import com.nq.sdk.scan.cloud.MaliciousWebsiteLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 网址过滤监听器
 */

public final class BrowserUrlFilter implements HttpResponseListener {

	/**
	 * Built from the first context passed to getInstance; later contexts are ignored.
	 */
	private static BrowserUrlFilter instance;
	private static String cachedUrl = null;

	/**
	 * Assigned in start; QueryThread queries through it, so it stays null until start runs.
	 */
	ContentResolver resolver = null;

	private BrowserHistoryObserver bookmarksObserver = null;
	private BrowserHistoryObserver historyObserver = null;
	private BrowserHistoryObserver chromeBookmarksObserver = null;
	private BrowserHistoryObserver chromeHistoryObserver = null;

	DbUtils db;
	Context context = null;

	private HttpPostClient cloudClient = null;

	/**
	 * Shared by all four observers' threads: a URL equal to it, ignoring case, is not checked
	 * again.
	 */
	String lastUrl = "";

	/**
	 * Volatile because release runs on a different thread from the checking thread that polls
	 * isCancelled.
	 */
	private volatile boolean started;

	// One buffer per checking thread: post calls onData on the thread that posts, so
	// concurrent checks and a release from another thread leave each other's response alone.
	private final ThreadLocal<ByteArrayOutputStream> responseBuffer = new ThreadLocal<ByteArrayOutputStream>();

	private BrowserUrlFilter(final Context context) {
		this.context = context;
		started = false;
		// Opens the url_black_white.db database described by UrlDbConfig, which holds both lists.
		db = DbUtils.create(new UrlDbConfig(this.context));
	}

	public static synchronized BrowserUrlFilter getInstance(
			final Context context) {
		if (instance == null) {
			instance = new BrowserUrlFilter(context);
		}
		return instance;
	}

	static String normalizeUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("http%3a%2f%2f")
				|| url.startsWith("https://")
				|| url.startsWith("https%3a%2f%2f")) {
			if (url.endsWith("/")) {
				url = url.substring(0, url.lastIndexOf("/"));
			}
		} else {
			url = "http://" + url;
		}
		AppLog.debug("UrlFilter", "请求的URl:" + url);
		// The one-argument decode uses the platform default charset.
		url = URLDecoder.decode(url);
		// Catches a slash that only appears after decoding, such as an encoded "%2f" at the end.
		if (url.endsWith("/"))
			url = url.substring(0, url.length() - 1);
		return url;
	}

	/**
	 * Unregisters all four observers and drops this thread's response buffer. Clearing started makes
	 * isCancelled report true and lets start register again.
	 */
	private synchronized void release() {
		AppLog.debug("UrlFilter", "destroy");
		// 监听书签数据
		if (bookmarksObserver != null) {
			resolver.unregisterContentObserver(bookmarksObserver);
			bookmarksObserver = null;
		}
		// 监听三星浏览器历史数据的
		if (historyObserver != null) {
			resolver.unregisterContentObserver(historyObserver);
			historyObserver = null;
		}
		// 监听 chromeBookmarks 浏览器的书签
		if (chromeBookmarksObserver != null) {
			resolver.unregisterContentObserver(chromeBookmarksObserver);
			chromeBookmarksObserver = null;
		}
		// 监听 chromeHistory 浏览器的历史数据
		if (chromeHistoryObserver != null) {
			resolver.unregisterContentObserver(chromeHistoryObserver);
			chromeHistoryObserver = null;
		}
		closeResponse();
		started = false;
	}

	/**
	 * Drops the calling thread's buffer, so onData must only run after checkUrl creates a new one.
	 */
	private void closeResponse() {
		if (responseBuffer.get() != null) {
			try {
				responseBuffer.get().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			responseBuffer.remove();
		}
	}

	// 返回值0：白名单网址
	// 返回值1：黑名单网址
	// 返回值-1：请求失败或为不检测的网址
	// 返回值-2：无网络
	public final int checkUrl(String url) {
		// 官方网址不做检测
		if (url.matches("https://m.company.example/") || url.matches("https://m.company.example/en/")) {
			return -1;
		}
		// Lookups and the records saved below both use this normalized form, so a scheme-less or
		// slash-terminated URL still matches its stored entry.
		String thisUrl = normalizeUrl(url);
		// The black list is searched first, so a URL present in both lists counts as malicious.
		UrlRecord blackHit = db.findFirst(Selector.from(UrlRecord.class)
				.where("url", "=", thisUrl).and("type", "=", 1));

		if (null != blackHit) {
			// 命中黑名单则上报事件
			EventReporter.report(6, 1, "", context.getFilesDir().getPath());
			EventReporter.report(3, 1, "", context.getFilesDir().getPath());
			EventReporter.reportDetail(30, thisUrl, "", "",
					context.getFilesDir().getPath());
			// 直接返回数据库的结果，不联网
			AppLog.debug("UrlFilter", "是恶意网址，并已存在数据库黑名单");
			return 1;
		}

		UrlRecord whiteHit = db.findFirst(Selector.from(UrlRecord.class)
				.where("url", "=", thisUrl).and("type", "=", 0));
		if (null != whiteHit) {
			EventReporter.report(3, 1, "", context.getFilesDir().getPath());
			AppLog.debug("UrlFilter", "非恶意网址，并已存在数据库白名单");
			AppLog.debug("UrlFilter", "WHITE_URL_FOUND");
			return 0;
		} else {
			String resultUrl = "";
			// 如果本地没有在黑白名单查询到此网址则进行以下操作
			// 检查网络
			boolean hasNetwork = DeviceInfo.hasActiveNetwork(context);
			if (!hasNetwork) {
				return -2;
			} else {
				// 解码url
				resultUrl = URLDecoder.decode(url);
				if (resultUrl.startsWith(" ")) {
					resultUrl = resultUrl.substring(1);
				}

				// 以下为进行数据请求的具体工作
				String encrypted = new String(Zlib.ecrypt(resultUrl.getBytes()));
				byte[] data = ("url=" + encrypted).getBytes();

				String date = NqDate.getDate();
				// Prepared with the visit time and raw URL, but saved only when the server reports
				// the URL as malicious.
				MaliciousWebsiteLog websiteLog = new MaliciousWebsiteLog(context);
				websiteLog.setMaliciousStartTime(date);
				websiteLog.setVisitUrl(url);
				String requestUrl = ServerConfig.URL_CHECK_SERVER + RequestParams.build();
				int state = -1;
				int result = -1;
				AppLog.debug("UrlFilter", "请求云端发送的网址：" + requestUrl);
				// Created once and reused for every check, with this filter as its response
				// listener.
				if (cloudClient == null) {
					cloudClient = new HttpPostClient(context,
							this);
				}
				// Any old buffer of this thread is dropped and a fresh one installed before post,
				// so onData appends only this request's bytes.
				closeResponse();
				responseBuffer.set(new ByteArrayOutputStream());
				state = cloudClient.post(requestUrl, data);
				// A nonzero state from post leaves result at -1 and stores nothing.
				if (state == 0) {
					byte[] responseBuf = responseBuffer.get().toByteArray();
					if (responseBuf != null) {
						String resultStr = new String(responseBuf);
						AppLog.debug("UrlFilter", "云端返回的结果字符串:" + resultStr);
						// 解析返回数据
						String detail = null;
						// A malicious answer must contain "result=1"; detail is the second
						// ';'-separated segment with its first six characters dropped and cut at
						// its last double quote. Any other text is treated as a white verdict.
						if (resultStr.toLowerCase().contains("result=1")) {
							detail = resultStr.split(";")[1].substring(6,
									resultStr.split(";")[1].lastIndexOf("\""));

						}

						thisUrl = normalizeUrl(url);
						// A null detail is the white case, and null is what gets stored as the
						// record's detail.
						if (detail == null) {
							result = 0;

							List<UrlRecord> whiteUrlList = db
									.findAll(Selector.from(UrlRecord.class)
											.where("type", "=", 0));

							if (null != whiteUrlList) {
								// 只保存最新的500条，如果超过500的，删除最早保存的
								if (whiteUrlList.size() >= 500) {
									UrlRecord urlRecord = whiteUrlList.get(0);
									// 删除最旧的记录
									db.delete(urlRecord);
								}
							}
							UrlRecord whiteRecord = new UrlRecord();
							whiteRecord.setUrl(thisUrl);
							whiteRecord.setDetail(detail);
							whiteRecord.setType(0);
							db.save(whiteRecord);
							AppLog.debug("UrlFilter", "新增白名单网址，已插入数据库白名单");
							EventReporter.report(3, 1, "", context.getFilesDir()
									.getPath());
						} else {
							result = 1;
							List<UrlRecord> blackUrlList = db
									.findAll(Selector.from(UrlRecord.class)
											.where("type", "=", 1));
							if (null != blackUrlList) {
								// 只保存最新的200条，如果超过200的，删除最早保存的
								if (blackUrlList.size() >= 200) {
									UrlRecord urlRecord = blackUrlList.get(0);
									db.delete(urlRecord);
								}
							}

							UrlRecord blackRecord = new UrlRecord();
							blackRecord.setUrl(thisUrl);
							blackRecord.setDetail(detail);
							blackRecord.setType(1);
							db.save(blackRecord);
							// The visit log is written only for newly found malicious URLs, not
							// for cached black hits.
							websiteLog.saveLogRecord();
							AppLog.debug("UrlFilter", "新增恶意网址，已插入数据库黑名单");
							// 新增一条黑名单数据则上报事件
							EventReporter
									.report(6,
											1, "", context.getFilesDir()
													.getPath());
							EventReporter
									.report(3,
											1, "", context.getFilesDir()
													.getPath());
							EventReporter
									.reportDetail(30,
											thisUrl, "", "", context
													.getFilesDir().getPath());
						}

					} else {
						result = -1;
						// 响应为空，返回错误码为-1
					}
				}
				AppLog.debug("UrlFilter", "请求返回:" + state + "  本地处理结果码:"
						+ result);
				AppLog.info("UrlFilter", "==============华丽的分割线=================");
				return result;
			}
		}
	}

	// 开始监听
	public final synchronized void start() {
		// Repeated calls do nothing while started is true, so observers are never registered
		// twice.
		AppLog.debug("UrlFilter", "start");
		if (!started) {
			resolver = context.getContentResolver();

			// 监听书签数据
			bookmarksObserver = new BrowserHistoryObserver(this,
					Browser.BOOKMARKS_URI, new Handler(Looper.getMainLooper()));
			// true also delivers changes to URIs below this one.
			resolver.registerContentObserver(Browser.BOOKMARKS_URI, true,
					bookmarksObserver);

			// 监听三星浏览器历史数据的
			Uri SBROWSER_HISTORY_URI = Uri
					.parse("content://com.sec.android.app.sbrowser.browser/history");
			historyObserver = new BrowserHistoryObserver(this,
					SBROWSER_HISTORY_URI, new Handler(Looper.getMainLooper()));
			resolver.registerContentObserver(SBROWSER_HISTORY_URI, true,
					historyObserver);

			// 以下为 chrome 浏览器的相关
			// 监听 chromeBookmarks 浏览器的书签
			Uri CHROME_BOOKMARKS_URI = Uri
					.parse("content://com.android.chrome.browser/bookmarks");
			chromeBookmarksObserver = new BrowserHistoryObserver(this,
					CHROME_BOOKMARKS_URI, new Handler(Looper.getMainLooper()));
			resolver.registerContentObserver(CHROME_BOOKMARKS_URI, true,
					chromeBookmarksObserver);

			// 监听 chromeHistory 浏览器的历史数据
			Uri CHROME_HISTORY_URI = Uri
					.parse("content://com.android.chrome.browser/history");
			chromeHistoryObserver = new BrowserHistoryObserver(this,
					CHROME_HISTORY_URI, new Handler(Looper.getMainLooper()));
			resolver.registerContentObserver(CHROME_HISTORY_URI, true,
					chromeHistoryObserver);

			// Set only after all four registrations, so isCancelled stays true until then.
			started = true;
		}
	}

	@Override
	public void onStart(long totalSize) {
	}

	@Override
	public void onProgress(long size) {
	}

	@Override
	public void onData(byte[] data, int size) throws IOException {
		// Relies on checkUrl having installed this thread's buffer just before post; otherwise get
		// returns null.
		responseBuffer.get().write(data, 0, size);
		responseBuffer.get().flush();
	}

	@Override
	public boolean isCancelled() {
		// True before start and after release, which lets a running post stop early.
		return !started;
	}

	/**
	 * 取决于用户启动项的设置，判断是否要继续运行
	 */
	public final synchronized void stopIfDisabled() {
		// A missing preference defaults to true, so filtering keeps running unless the user turned
		// it off.
		if (!PrefsManager.getInstance(context).store.getBoolean(PrefKeys.IsRunWebBlock, true)) {
			// 不运行
			release();
		}
	}
}
