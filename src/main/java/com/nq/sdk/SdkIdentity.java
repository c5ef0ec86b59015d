/*
 * Returns this install's id, kept under "uid" in the SDK's PrefsManager store.
 */
package com.nq.sdk;

import android.content.Context;

import com.nq.sdk.common.util.PrefsManager;

import java.util.UUID;

/**
 * 本机在云端的用户标识: 首次使用时生成并保存, 之后不变.
 */
public final class SdkIdentity {
    private static final String KEY_UID = "uid";

    private SdkIdentity() {
    }

    /**
     * Synchronized so that concurrent first calls do not each generate and store a different id.
     */
    public static synchronized String getUid(Context context) {
        PrefsManager prefs = PrefsManager.getInstance(context);
        String uid = prefs.store.getString(KEY_UID);
        if (uid == null || uid.length() == 0) {
            // A random UUID without dashes, 32 hex characters.
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.store.putString(KEY_UID, uid);
        }
        return uid;
    }
}
