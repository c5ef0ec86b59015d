/*
 * Does one check per browser change off the main thread: reads the newest row of the observer's
 * URI dated after lastCheckTime, skips it if it matches the last URL seen, and, when the user
 * setting allows, passes it to checkUrl. A malicious verdict on a non-official URL becomes a
 * UrlLogBean carrying the stored detail, which is dispatched as a malicious-URL event. The
 * observer's querying flag is set on entry and cleared at the end of run.
 */
package com.nq.sdk.scan.urlfilter;

import android.database.Cursor;
import android.os.Looper;

import com.jallaren.db.sqlite.Selector;
import com.nq.sdk.AppLog;
import com.nq.sdk.common.util.PrefKeys;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.event.EventDispatcher;
import com.nq.sdk.scan.log.UrlLogBean;

final class QueryThread extends Thread {
	final BrowserHistoryObserver observer;

	QueryThread(final BrowserHistoryObserver observer) {
		this.observer = observer;
	}

	@Override
	public void run() {
		Looper.prepare();
		observer.querying = true;
		long currentTime = System.currentTimeMillis();
		Cursor cursor = null;
		try {
			// The date window is built from two longs, and the "date DESC limit 1" order returns
			// only the newest matching row.
			cursor = observer.filter.resolver.query(observer.uri,
					observer.columns, "date < " + currentTime + " AND "
							+ "date > " + observer.lastCheckTime, null,
					"date DESC limit 1");
		} catch (Exception e) {
			// A failed query leaves cursor null; run then skips to clearing querying.
			e.printStackTrace();
        }
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int urlIndex = cursor.getColumnIndex("url");
				int dateIndex = cursor.getColumnIndex("date");

				String url = cursor.getString(urlIndex);
				long date = cursor.getLong(dateIndex);
				AppLog.debug("UrlFilter", "date=" + date + ", url=" + url);

				if (url != null && url.length() > 0) {
					if (!url.equalsIgnoreCase(observer.filter.lastUrl)) {
						// Updated before the setting is read, so a URL seen while filtering is off
						// is not checked when it repeats.
						observer.filter.lastUrl = url;
						// 查询是否该检测，需求是根据用户设置来决定是否要查询
						if (PrefsManager.getInstance(
								observer.filter.context).store.getBoolean(
										PrefKeys.IsRunWebBlock, true)) {
							// 如果需要查询，传request，查询
							int result = -1;
							try {
								// An exception leaves result at -1, so no event is sent.
								result = observer.filter.checkUrl(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (result == 1) {
								// 官方网址不再提示
								if (!url.startsWith("https://m.company.example/") 
										&& !url.endsWith("https://m.company.example/") 
										&& !url.startsWith("https://m.company.example/en/") 
										&& !url.endsWith("https://m.company.example/en/")) {
									UrlLogBean logBean = new UrlLogBean();
									logBean.setUrl(url);
									try {
										// Looks up by the same normalized key checkUrl stores,
										// with no type filter.
										UrlRecord record = observer.filter.db.
												findFirst(Selector.from(UrlRecord.class)
														.where("url", "=", BrowserUrlFilter.normalizeUrl(url)));
										if (record != null)
											logBean.detail = record.getDetail();
									} catch (Exception e) {
										e.printStackTrace();
									}
									logBean.finish();
									// 通知恶意网址事件
									EventDispatcher.notifyMaliciousUrl(observer.filter.context,
											logBean);
								}
							}
						}
					}
				}
			}
			cursor.close();
		}
		observer.querying = false;
	}
}
