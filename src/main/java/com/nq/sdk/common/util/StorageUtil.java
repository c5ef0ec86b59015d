package com.nq.sdk.common.util;

import android.content.Context;

import java.io.File;

public final class StorageUtil {
    private StorageUtil() {
    }

    /** The scan engine's work folder (cache/nqtemp), created when missing. */
    public static String getTempDirPath(Context context) {
        File dir = new File(context.getCacheDir(), "nqtemp");
        dir.mkdirs();
        return dir.getPath();
    }
}
