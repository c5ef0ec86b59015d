/*
 * A lazily created singleton over the private "antivirus_prefs" file. getInstance keeps only the
 * application context, so the static field never holds an Activity.
 */
package com.nq.mdm.antivirusplugin.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (one SharedPreferences file). Unset values read as false, 0 or "".
 */
public final class PreferenceHelper
{
    public static final String KEY_DEVICE_REGISTERED = "device_registered";

    private static PreferenceHelper instance;
    private final SharedPreferences prefs;

    private PreferenceHelper(Context context)
    {
        prefs = context.getSharedPreferences("antivirus_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context)
    {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed later are ignored.
            instance = new PreferenceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getBoolean(String key)
    {
        return prefs.getBoolean(key, false);
    }

    public long getLong(String key)
    {
        return prefs.getLong(key, 0);
    }

    public String getString(String key)
    {
        return getString(key, "");
    }

    public String getString(String key, String defValue)
    {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value)
    {
        // commit, not apply, so the value is written before the put returns; the success flag it
        // returns is not passed on to callers.
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value)
    {
        prefs.edit().putLong(key, value).commit();
    }

    public void putString(String key, String value)
    {
        prefs.edit().putString(key, value).commit();
    }
}
