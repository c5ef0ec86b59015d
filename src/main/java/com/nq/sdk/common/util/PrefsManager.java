package com.nq.sdk.common.util;

import android.content.Context;

/**
 * The SDK's settings. All the names the SDK's parts use for them (schedulePrefs, prefs, store,
 * virusDbPrefs) are one store, so a key written under one name is read under another.
 */
public final class PrefsManager {
    private static PrefsManager instance;

    public final PrefsStore schedulePrefs;
    public final PrefsStore prefs;
    public final PrefsStore store;
    public final PrefsStore virusDbPrefs;

    private PrefsManager(Context context) {
        schedulePrefs = new PrefsStore(context, "nq_sdk_prefs");
        prefs = schedulePrefs;
        store = schedulePrefs;
        virusDbPrefs = schedulePrefs;
    }

    public static synchronized PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context.getApplicationContext());
        }
        return instance;
    }
}
