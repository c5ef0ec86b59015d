// Stand-in for the browsers' history/bookmarks content providers (AOSP browser, Samsung browser,
// Chrome) that BrowserUrlFilter observes: keeps the rows a run inserts, one table per path, and
// notifies observers on insert. Registered by tests with Robolectric.setupContentProvider.
package com.nq.sdk.scan.urlfilter.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BrowserHistoryProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	private String table(Uri uri) {
		String name = uri.getPathSegments().get(0);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + name
				+ " (_id INTEGER PRIMARY KEY, url TEXT, title TEXT, date INTEGER)");
		return name;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + table(uri);
	}
}
