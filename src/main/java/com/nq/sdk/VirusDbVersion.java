/*
 * Reads the stored virus database version from the SDK prefs, using cfg.db's bundled "version"
 * when none is stored.
 */
package com.nq.sdk;

import android.content.Context;

import com.nq.sdk.common.VersionUtil;
import com.nq.sdk.common.util.PrefKeys;
import com.nq.sdk.common.util.PrefsManager;

/**
 * 当前病毒库版本: 已安装的版本, 未安装过时为内置版本.
 */
public final class VirusDbVersion {
    private VirusDbVersion() {
    }

    public static String current(Context context) {
        // The fallback argument is read from assets on every call, even when a stored value
        // exists.
        return PrefsManager.getInstance(context).store.getString(PrefKeys.virusDBVer,
                VersionUtil.getBundledVirusDbVersion(context));
    }
}
