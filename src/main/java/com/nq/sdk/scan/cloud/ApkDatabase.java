/*
 * Opens the writable database once in the constructor and keeps it for every call until close.
 * Rules go through addForbiddenItem, addScanItem or addDClass, which start a transaction on the
 * first call and leave it open, so commit must follow a batch for the rules to persist; close
 * without commit rolls them back. The rule table keys on (type, rule_key): the same key may appear
 * once per type, and a repeat replaces the row.
 */
package com.nq.sdk.scan.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nq.sdk.scan.cloud.data.ApkInfo;
import com.nq.sdk.scan.cloud.data.ScanItem;

/**
 * 软件信息本地库: 云端对每个应用的结论 (apk 表) 和下发的规则 (rule 表: 禁止项、扫描项、危险类别).
 * 规则在一个事务中写入, commit 时提交; 应用结论逐条写入.
 */
public final class ApkDatabase extends SQLiteOpenHelper {
    public static final String DB_NAME = "cloud_apk.db";
    private static final int RULE_FORBIDDEN = 0;
    private static final int RULE_SCAN = 1;
    private static final int RULE_DCLASS = 2;

    private final SQLiteDatabase db;

    public ApkDatabase(Context context) {
        super(context, DB_NAME, null, 1);
        // Creates the tables through onCreate on first use.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apk (package_name TEXT PRIMARY KEY, name TEXT, version_code TEXT,"
                + " version_name TEXT, server_id TEXT, security TEXT, security_desc TEXT, dclass TEXT, category TEXT)");
        db.execSQL("CREATE TABLE rule (type INTEGER, rule_key TEXT, value TEXT, flag TEXT, PRIMARY KEY (type, rule_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void addRule(int type, ScanItem item) {
        // Only the first rule of a batch begins the transaction; later rules join it.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("rule_key", item.getKey());
        values.put("value", item.getValue());
        values.put("flag", item.getFlag());
        db.insertWithOnConflict("rule", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addForbiddenItem(ScanItem item) {
        addRule(RULE_FORBIDDEN, item);
    }

    public void addScanItem(ScanItem item) {
        addRule(RULE_SCAN, item);
    }

    public void addDClass(ScanItem item) {
        addRule(RULE_DCLASS, item);
    }

    /** 提交已写入的规则 */
    public void commit() {
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /** 安全级别的说明: 同键的危险类别的值, 没有时为空串 */
    public String getSecurityDesc(String security) {
        // Reads through the same connection, so rules added but not yet committed are already
        // visible.
        Cursor c = db.query("rule", new String[] {"value"}, "type = ? AND rule_key = ?",
                new String[] {String.valueOf(RULE_DCLASS), security}, null, null, null);
        try {
            // Example: after addDClass with key K and value V, getSecurityDesc(K) gives V.
            return c.moveToFirst() ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** 保存云端对一个应用的结论, 替换此前的结论 */
    public void addApk(ApkInfo apk) {
        // The whole row is replaced, so a field left null in the new ApkInfo becomes null even if
        // an older row had a value.
        ContentValues values = new ContentValues();
        values.put("package_name", apk.getPackageName());
        values.put("name", apk.getName());
        values.put("version_code", apk.getVersionCode());
        values.put("version_name", apk.getVersionName());
        values.put("server_id", apk.getServerId());
        values.put("security", apk.getSecurity());
        values.put("security_desc", apk.getSecurityDesc());
        values.put("dclass", apk.getDClass());
        values.put("category", apk.getCategory());
        // If called while a rule batch is open, this write joins that transaction and is committed
        // or rolled back with it.
        db.insertWithOnConflict("apk", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 未提交的规则被放弃 */
    @Override
    public synchronized void close() {
        if (db.inTransaction()) {
            db.endTransaction();
        }
        super.close();
    }
}
