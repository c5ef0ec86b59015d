/*
 * Watches one content URI and, on each change it is notified of, starts a QueryThread unless that
 * observer's previous query is still marked as running, handing it the shared BrowserUrlFilter,
 * URI and columns.
 */
package com.nq.sdk.scan.urlfilter;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.nq.sdk.AppLog;

/**
 * 通用的浏览器书签、历史观察器，可适用于各种浏览器
 * 
 */
final class BrowserHistoryObserver extends ContentObserver {
	final String[] columns = { "url", "date" };
	final BrowserUrlFilter filter;
	Uri uri;
	/**
	 * Set and cleared by QueryThread; while true, onChange starts no new thread.
	 */
	boolean querying = false;
	/**
	 * Fixed when the observer is built, so queries only read rows dated after it was created.
	 */
	long lastCheckTime = System.currentTimeMillis();

	public BrowserHistoryObserver(final BrowserUrlFilter filter, Uri uri,
			Handler handler) {
		super(handler);
		this.filter = filter;
		this.uri = uri;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
        AppLog.debug("UrlFilter", "ChromeHistoryObserver onChange");
        if (!querying) {
			new QueryThread(this).start();
		}
	}
}
