/*
 * Wraps one process-wide SharedPreferences file named after the package plus PREFS_SUFFIX, so
 * package a.b uses a.b_mPreferences. init must run before any put or clear, because those use the
 * editor it creates; reads made before init return an empty string or 0. Every write commits
 * synchronously, and all accessors lock the single instance.
 */
package com.obvivex.seccom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类.
 *
 */
public class PrefsStore {
    public static String PREFS_SUFFIX = "_mPreferences";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private static PrefsStore instance;
    private static final Object lock = new Object();

    private PrefsStore() {

    }

    /**
     * Lazily creates the single instance under a lock. The instance has no preferences until init
     * is called.
     */
    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public synchronized String getString(String key) {
        if (preferences == null) {
            SdkLog.log("SharedPreferenceUtil","mSharedPreferences is null");
            return "";
        }
        return preferences.getString(key, "");
    }

    /**
     * Can be called repeatedly; each call replaces both the preferences and the editor, as
     * ProxyHelper.getProxyIp does on every call.
     */
    public synchronized void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + PREFS_SUFFIX, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }


    public synchronized void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public synchronized void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A null value is ignored, leaving any stored value for the key unchanged.
     */
    public synchronized void putString(String key, String value) {
        if (value != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    public synchronized Long getLong(String key) {
        if (preferences == null) {
            return 0L;
        }
        return preferences.getLong(key, 0);
    }

    /**
     * Removes every key in the file and commits.
     */
    public synchronized void clear(Context context) {
        editor.clear();
        editor.commit();
    }
}
