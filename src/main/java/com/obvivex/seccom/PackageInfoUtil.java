/*
 * Looks up PackageInfo for a package name through the application context's PackageManager and
 * reads a version code from it. getPackageInfo tries the lookup with GET_ACTIVITIES, then
 * GET_SERVICES, then GET_RECEIVERS, moving on only when the previous try threw or gave null. A
 * package that is not installed therefore yields null after three attempts.
 */
package com.obvivex.seccom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 获取应用包信息
 *
 */
public class PackageInfoUtil {

    /**
     * Returns -1 for an empty or null package name and for any package whose info could not be
     * read; otherwise it returns the info's versionCode field.
     */
    public static synchronized int getVersionCode(Context context, String pkg) {
        int versionCode = -1;
        if (!TextUtils.isEmpty(pkg)) {
            PackageInfo info = PackageInfoUtil.getPackageInfo(context, pkg);
            if (info != null) {
                return info.versionCode;
            }
        }

        return versionCode;
    }

    public static synchronized PackageInfo getPackageInfo(Context context,
                                                          String pkg) {

        // Every failure, an empty name included, ends as a null result rather than an exception.
        PackageInfo info = null;
        try {
            if (TextUtils.isEmpty(pkg)) {
                return info;
            }

            try {
                info = context.getApplicationContext().getPackageManager()
                        .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                info = null;
            }

            if (info == null) {
                try {
                    info = context.getApplicationContext().getPackageManager()
                            .getPackageInfo(pkg, PackageManager.GET_SERVICES);
                } catch (Exception e) {
                    info = null;
                }
            }

            if (info == null) {
                try {
                    info = context.getApplicationContext().getPackageManager()
                            .getPackageInfo(pkg, PackageManager.GET_RECEIVERS);
                } catch (Exception e) {
                    info = null;
                }
            }
        } catch (Exception e) {
            info = null;
        }

        return info;
    }

}
