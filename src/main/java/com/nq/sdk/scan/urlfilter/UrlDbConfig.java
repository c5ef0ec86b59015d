/*
 * Names the SQLite database file and schema version that BrowserUrlFilter opens through DbUtils.
 */
package com.nq.sdk.scan.urlfilter;

import android.content.Context;

import com.jallaren.db.DbUtils;

public final class UrlDbConfig extends DbUtils.DaoConfig {
	public UrlDbConfig(Context context) {
		super(context);
	}

	@Override
	public String getDbName() {
		return "url_black_white.db";
	}

	@Override
	public int getDbVersion() {
		return 1;
	}
}
