/*
 * Lazily creates one shared PrefsManager whose public store wraps the "nq_sdk_prefs" preferences
 * file.
 */
package com.nq.sdk.common.util;

import android.content.Context;

/**
 * The SDK's settings, one store for all its parts.
 */
public final class PrefsManager {
    private static PrefsManager instance;

    public final PrefsStore store;

    private PrefsManager(Context context) {
        store = new PrefsStore(context, "nq_sdk_prefs");
    }

    public static synchronized PrefsManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the caller's
            // Activity or Service.
            instance = new PrefsManager(context.getApplicationContext());
        }
        return instance;
    }
}
