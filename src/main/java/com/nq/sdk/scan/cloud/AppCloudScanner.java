/*
 * Builds a one-item list from PackageManager data for the package set by setPackageName, then
 * hands it to the shared CloudScanner with this object as listener. The outcome is only logged:
 * complete and onError write a log line, and nothing is returned to the caller.
 */
package com.nq.sdk.scan.cloud;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.nq.sdk.AppLog;
import com.nq.sdk.scan.cloud.data.ApkInfo;
import com.nq.sdk.scan.listener.CloudListener;

import java.util.ArrayList;

/**
 * 单个应用的云扫描: 以只含这个应用的安装列表 (任务 16) 请求云端, 结论写入 ApkDatabase.
 */
public final class AppCloudScanner implements CloudListener {
    private final Context context;
    private String packageName;

    public AppCloudScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The request starts on the main thread, because CloudScanner's handler needs a Looper and the
     * caller (PackageScanThread) has none.
     */
    public void scan() throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException for a package that is not installed, before anything is
        // posted.
        PackageInfo pkg = pm.getPackageInfo(packageName, 0);
        ApkInfo apk = new ApkInfo();
        apk.setPackageName(pkg.packageName);
        apk.setName(pkg.applicationInfo.loadLabel(pm).toString());
        apk.setSourceDir(pkg.applicationInfo.sourceDir);
        apk.setVersionName(pkg.versionName);
        apk.setVersionCode(String.valueOf(pkg.versionCode));
        apk.setSystemApp((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        final ArrayList list = new ArrayList();
        list.add(apk);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    CloudScanner scanner = CloudScanner.getInstance(context);
                    // The list must be set before start, which receives this listener and task
                    // type 16.
                    scanner.setUploadList(list);
                    scanner.start(AppCloudScanner.this, 16, null);
                } catch (NetworkErrorException e) {
                    AppLog.log("AppCloudScanner", packageName + ": no network");
                }
            }
        });
    }

    @Override
    public void complete() {
        // packageName is read when the callback runs, so a later setPackageName changes the name
        // in these logs.
        AppLog.log("AppCloudScanner", packageName + ": cloud scan complete");
    }

    @Override
    public void onError(int errorCode) {
        AppLog.log("AppCloudScanner", packageName + ": cloud scan error " + errorCode);
    }
}
