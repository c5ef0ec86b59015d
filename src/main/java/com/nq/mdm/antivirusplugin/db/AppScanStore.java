/*
 * Turns scan SDK results into AppInfo records and keeps them in the app_scan table. save skips a
 * package-and-path pair already present, queries return rows in insertion order, and remove
 * deletes by that same pair. Each database method opens its own helper and closes the database
 * before returning; the public ones are synchronized on the class, so a duplicate check and its
 * insert cannot interleave with another call. Icons are not stored; for app rows they are looked
 * up again on every read.
 */
package com.nq.mdm.antivirusplugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nq.mdm.antivirusplugin.model.AppInfo;
import com.nq.sdk.scan.model.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the threats in AppDbHelper's table. Installed-app rows get their icon from
 * the package manager when listed.
 */
public final class AppScanStore
{
    private AppScanStore()
    {
    }

    /** A scan SDK threat as stored: an app by its package, a plain file by its path. */
    public static AppInfo toAppInfo(ScanResult result)
    {
        // A result with no package name is a plain file, and its path then fills packageName too,
        // so file rows have a non-null package_name; e.g. /sdcard/x.apk gives packageName and path
        // both /sdcard/x.apk, type 1.
        boolean app = result.packageName != null;
        return new AppInfo(result.appName, app ? result.packageName : result.path, result.path,
                app ? AppInfo.TYPE_APP : AppInfo.TYPE_FILE, result.name);
    }

    /** Stores a threat unless the same package and path is already stored. */
    public static synchronized void save(Context context, AppInfo info)
    {
        SQLiteDatabase db = new AppDbHelper(context).getWritableDatabase();
        try {
            Cursor c = db.query(AppDbHelper.TABLE, new String[] {"_id"}, "package_name=? AND path=?",
                    new String[] {info.getPackageName(), info.getPath()}, null, null, null);
            // Any existing row with the same package and path counts as already stored.
            boolean stored = c.moveToFirst();
            c.close();
            if (!stored) {
                ContentValues values = new ContentValues();
                values.put("name", info.getName());
                values.put("package_name", info.getPackageName());
                values.put("path", info.getPath());
                values.put("type", info.getType());
                values.put("virus_name", info.getVirusName());
                db.insert(AppDbHelper.TABLE, null, values);
            }
        } finally {
            db.close();
        }
    }

    /** type 0 (apps) or 1 (files) lists that type; any other value lists every threat. */
    public static synchronized List getAppList(Context context, int type)
    {
        // Example: type 0 gives selection "type=?" with ["0"]; type 5 passes null for both, so
        // every row is returned.
        boolean oneType = type == AppInfo.TYPE_APP || type == AppInfo.TYPE_FILE;
        return query(context, oneType ? "type=?" : null,
                oneType ? new String[] {String.valueOf(type)} : null);
    }

    public static synchronized AppInfo findByPackage(Context context, String packageName)
    {
        // Returns the earliest stored row for the package by _id, or null when none exists.
        List list = query(context, "package_name=?", new String[] {packageName});
        return list.isEmpty() ? null : (AppInfo) list.get(0);
    }

    public static synchronized void remove(Context context, String packageName, String path)
    {
        SQLiteDatabase db = new AppDbHelper(context).getWritableDatabase();
        try {
            // Deletes every row matching both values.
            db.delete(AppDbHelper.TABLE, "package_name=? AND path=?", new String[] {packageName, path});
        } finally {
            db.close();
        }
    }

    private static List query(Context context, String selection, String[] args)
    {
        List list = new ArrayList();
        PackageManager pm = context.getPackageManager();
        SQLiteDatabase db = new AppDbHelper(context).getReadableDatabase();
        try {
            Cursor c = db.query(AppDbHelper.TABLE, new String[] {"name", "package_name", "path", "type", "virus_name"},
                    selection, args, null, null, "_id");
            while (c.moveToNext()) {
                AppInfo info = new AppInfo(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4));
                if (info.getType() == AppInfo.TYPE_APP) {
                    try {
                        // Installed apps get their current icon; if the package is gone, the icon
                        // stays null.
                        info.setIcon(pm.getApplicationIcon(info.getPackageName()));
                    } catch (PackageManager.NameNotFoundException e) {
                        // no icon: the list shows icon_file
                    }
                }
                list.add(info);
            }
            c.close();
        } finally {
            db.close();
        }
        return list;
    }
}
