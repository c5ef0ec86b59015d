/*
 * Opens the SQLite file that holds scan threats, creates its single table on first use and counts
 * its rows. AppScanStore reads and writes the same table through the shared table name.
 */
package com.nq.mdm.antivirusplugin.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The threat store: one row per infected file or installed app found by a scan.
 */
public class AppDbHelper extends SQLiteOpenHelper
{
    static final String TABLE = "app_scan";

    public AppDbHelper(Context context)
    {
        super(context, "app_scan.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The AUTOINCREMENT _id records insertion order, which the store's queries sort by.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " package_name TEXT, path TEXT, type INTEGER, virus_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public long count()
    {
        // Opens its own connection for each call and closes it before returning the count.
        SQLiteDatabase db = getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, TABLE);
        } finally {
            db.close();
        }
    }
}
