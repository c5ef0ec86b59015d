/*
 * Manages the native scan engine and its signature databases through one shared instance.
 * loadEngine copies the bundled database assets into files/virusdb when they are missing or the
 * bundled version is newer, then starts a ScanFunc over them. installVirusDb applies an update
 * package, either for upgradeVirusDb or for a pending package that updateIfNeeded finds in
 * preferences; both callers then load the engine again. checkFile runs the engine on one file and
 * keeps the parsed reply, so getVirusClass and getNickName describe the last file checked.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.jallaren.antivirus.scan.ScanFunc;
import com.jallaren.file.NQFileUtils;
import com.nq.sdk.AppLog;
import com.nq.sdk.common.VersionUtil;
import com.nq.sdk.common.report.UpdateReporter;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.common.util.PrefKeys;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.PrefsStore;
import com.nq.sdk.common.util.StorageUtil;
import com.nq.sdk.scan.callback.ScanTask;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class VirusDbManager {
    private static VirusDbManager instance = null;
    /**
     * A second monitor, held by both upgrade paths and notified by them when they finish.
     */
    private static Object lock = new Object();
    /**
     * Set once a load succeeds; isReady also needs a live engine, so after a failed load isReady
     * is false even though this flag stays true.
     */
    private boolean dbLoaded = false;
    private Context appContext;
    private PrefsStore prefs;
    private ScanFunc scanEngine;
    private SignatureFileListener observer;
    /**
     * The reply for the most recent checkFile call made while an engine existed; it is overwritten
     * on each such call.
     */
    private FileCheckResult lastResult;

    private VirusDbManager(Context context) {
        appContext = context.getApplicationContext();
        prefs = PrefsManager.getInstance(appContext).store;
    }

    /**
     * 保证virusdb实例是单例的
     */
    public static synchronized VirusDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new VirusDbManager(context);
        }
        return instance;
    }

    /**
     * When the text is not valid JSON, the exception is printed and the object is returned with
     * whatever fields were set before the failure; err is then 0 unless it was already parsed.
     */
    private static FileCheckResult parseResult(String checkFileJson) {
        FileCheckResult fileResult = new FileCheckResult();
        JSONObject jo;
        try {
            jo = new JSONObject(checkFileJson);
            fileResult.setErr(jo.optInt("err"));
            fileResult.setCertHash(jo.optString("CertHash"));
            fileResult.setIsVirus(jo.optBoolean("IsVirus"));
            fileResult.setRipper(jo.optInt("ripper"));
            if ("null".equals(jo.optString("NickName"))//
                    || "".equals(jo.optString("NickName"))) {
                fileResult.setNickName(null);
            }
            else {
                fileResult.setNickName(jo.optString("NickName"));
            }

            if ("null".equals(jo.optString("VirusClass"))//
                    || "".equals(jo.optString("VirusClass"))) {
                fileResult.setVirusClass(null);
            }
            else {
                fileResult.setVirusClass(jo.optString("VirusClass"));
            }

            if ("null".equals(jo.optString("VirusName"))//
                    || "".equals(jo.optString("VirusName"))) {
                fileResult.setVirusName(null);
            }
            else {
                fileResult.setVirusName(jo.optString("VirusName"));
            }

            fileResult.setWhiteList(jo.optInt("WhiteList"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return fileResult;
    }

    /**
     * Ends the current engine first, so a failed load leaves no engine at all.
     */
    private synchronized int reloadEngine() {
        releaseEngine();
        int ret = loadEngine();
        if (ret == 0) {
            dbLoaded = true;
        }
        return ret;
    }

    /**
     * An IOException while copying is printed but not rethrown, and the engine is still started
     * over whatever files exist.
     */
    private synchronized int loadEngine() {
        try {
            File dir = new File(appContext.getFilesDir() + "/virusdb");
            if (!dir.exists()) {
                dir.mkdir();
            }
            String newVirusDBVer = VersionUtil.getBundledVirusDbVersion(appContext);
            String oldVirusDBVer = PrefsManager.getInstance(appContext).store.getString(PrefKeys.virusDBVer, "");

            String dirPath = dir.getAbsolutePath() + "/";
            File nqvirusDbFile = new File(dirPath + "nqvirus.db");
            // Versions are compared as strings with compareTo, and the same test is repeated for
            // each of the six database files.
            if (!nqvirusDbFile.exists() || newVirusDBVer.compareTo(oldVirusDBVer) > 0) {
                NQFileUtils.copyFile(appContext, appContext.getAssets().open("nqvirus.db"), nqvirusDbFile);
            }

            File extraDbFile = new File(dirPath + "extra.db");
            if (!extraDbFile.exists() || newVirusDBVer.compareTo(oldVirusDBVer) > 0) {
                NQFileUtils.copyFile(appContext, appContext.getAssets().open("extra.db"), extraDbFile);
            }

            File confDbFile = new File(dirPath + "cfg.db");
            if (!confDbFile.exists() || newVirusDBVer.compareTo(oldVirusDBVer) > 0) {
                NQFileUtils.copyFile(appContext, appContext.getAssets().open("cfg.db"), confDbFile);
            }
            
            File nqandroidDbFile = new File(dirPath + "nqandroidvirus.db");
            if (!nqandroidDbFile.exists() || newVirusDBVer.compareTo(oldVirusDBVer) > 0) {
                NQFileUtils.copyFile(appContext, appContext.getAssets().open("nqandroidvirus.db"), nqandroidDbFile);
            }

            File mnqVirusDbFile = new File(dirPath + "mnqvirus.db");
            if (!mnqVirusDbFile.exists() || newVirusDBVer.compareTo(oldVirusDBVer) > 0) {
                NQFileUtils.copyFile(appContext, appContext.getAssets().open("mnqvirus.db"), mnqVirusDbFile);
            }
            
            File nqWhitelistDbFile = new File(dirPath + "nqwhitelist.db");
            if (!nqWhitelistDbFile.exists() || newVirusDBVer.compareTo(oldVirusDBVer) > 0) {
                NQFileUtils.copyFile(appContext, appContext.getAssets().open("nqwhitelist.db"), nqWhitelistDbFile);
            }
            
            // The stored version advances only after every copy has succeeded; an IOException
            // skips this step, so the next load copies the files again.
            if (newVirusDBVer.compareTo(oldVirusDBVer) > 0) {
                PrefsManager.getInstance(appContext).store.putString(PrefKeys.virusDBVer, newVirusDBVer);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // The engine is built with the current observer, so setObserver must be called before
        // loading for the engine to get it.
        scanEngine = new ScanFunc(observer);
        // The first argument joins five database paths and the second joins two, with no separator
        // between them; the temp directory and device info follow.
        int ret = scanEngine.avEngineLoad(//
                new StringBuffer().append(appContext.getFilesDir() + "/virusdb/nqvirus.db*").append(
                        appContext.getFilesDir() + "/virusdb/mnqvirus.db*").append(appContext.getFilesDir() + "/virusdb/extra.db*")//
                        .append(appContext.getFilesDir() + "/virusdb/cfg.db*")//
                        .append(appContext.getFilesDir() + "/virusdb/nqwhitelist.db")//
                        .toString(), new StringBuffer()//
                        .append(appContext.getFilesDir() + "/virusdb/nqandroidvirus.db*")//
                        .append(appContext.getFilesDir() + "/virusdb/extra.db")//
                        .toString(), StorageUtil.getTempDirPath(appContext), DeviceInfo.getDeviceInfo(appContext), 0);
                        
        if (ret == 0) {
            // Example: 1000 free blocks of 4096 bytes give 4,096,000 − 262,144 = 3,833,856 bytes
            // reported as available; with less than 256 KiB free, the value goes negative.
            StatFs statFs = new StatFs(StorageUtil.getTempDirPath(appContext));
            int blockSize = statFs.getBlockSize();
            int totalBlocks = statFs.getBlockCount();
            int availableBlocks = statFs.getAvailableBlocks();
            // computed as long and capped so that large storage does not overflow int
            long availableMemory = (long) availableBlocks * blockSize - 256 * 1024;
            long totalMemory = (long) totalBlocks * blockSize;
            scanEngine.avEngineSetTempDirInfo((int) Math.min(availableMemory, Integer.MAX_VALUE),
                    (int) Math.min(totalMemory, Integer.MAX_VALUE));
        } else {
            // A failed engine is ended and dropped, so isReady stays false until a load succeeds.
            releaseEngine();
        }
        return ret;
    }

    /**
     * Does nothing when there is no engine, so repeated calls are harmless.
     */
    private synchronized void releaseEngine() {
        if (scanEngine != null) {
            scanEngine.avEngineEnd(0);
            scanEngine = null;
        }
    }

    /**
     * The task receives the engine's progress through the observer only during the install and
     * reload, and receives the final code whether it succeeded or not.
     */
    public final synchronized int upgradeVirusDb(ScanTask task, String path, String version) {
        synchronized (lock) {
            if (task != null && observer != null) {
                observer.setCallback(task);
            }

            int ret = installVirusDb(path, version);
            if (ret == 0) {
                // A successful install is followed by a full reload so that the engine runs on the
                // new files.
                ret = reloadEngine();
            }
            if (task != null) {
                task.setResult(ret);
            }
            if (observer != null) {
                observer.setCallback(null);
            }
            // Wakes one thread waiting on lock, if any.
            lock.notify();
            return ret;
        }
    }

    private int installVirusDb(String virusDbPath, String version) {
        Log.i("scanner", virusDbPath);
        Log.i("scanner", virusDbPath);
        int ret;
        // With no engine, one is loaded first; with an engine whose update fails, it is reloaded
        // once and the update is tried again.
        if (scanEngine == null) {
            ret = loadEngine();
            if (0 == ret) {
                ret = scanEngine.avEngineUpdateDB(virusDbPath);
            }

        }
        else {
            ret = scanEngine.avEngineUpdateDB(virusDbPath);
            if (ret != 0) {
                ret = reloadEngine();
                if (0 == ret) {
                    ret = scanEngine.avEngineUpdateDB(virusDbPath);
                }
            }

        }
        // Only a zero code records the package's version; the report code is 121 on success and
        // 122 on failure.
        if (0 == ret) {
            PrefsManager.getInstance(appContext).store.putString(PrefKeys.virusDBVer, version);
            AppLog.log("ScanController", "updateVirusDB v = " + version);
            Log.i("scanner", "升级成功");
            UpdateReporter.report(121, "", appContext.getFilesDir().getPath());
        }
        else {
            Log.i("scanner", "升级失败");
            UpdateReporter.report(122, "", appContext.getFilesDir().getPath());
        }
        // The package is deleted whatever the outcome, so a failed update is not retried from the
        // same path.
        NQFileUtils.DeleteFile(virusDbPath);
        return ret;
    }

    public final synchronized String checkFile(String src, String dst, String dexPath, boolean absMatch) {
        String virusName = null;
        if (scanEngine != null) {
            // Example: absMatch true gives mode 0; false gives 2 | 8 = 10.
            int checkFileMode = absMatch ? 0 : 2;
            if (!absMatch) {
                checkFileMode |= 8;
            }
            String checkFileJson = "";
            try {
                // An engine exception is printed and swallowed; the reply then cannot be parsed,
                // so the default result gives a null name.
                checkFileJson = scanEngine.avEngineCheckFile(src, dst, dexPath, checkFileMode);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            AppLog.debug("bai", checkFileJson);
            lastResult = parseResult(checkFileJson);
            AppLog.debug("Scan", "packageName=" + dst + " bai=" + lastResult.getWhiteList());
            // A nonzero err discards the verdict and returns null, but lastResult still holds the
            // error result.
            if (lastResult.getErr() == 0) {
                virusName = lastResult.getVirusName();
                AppLog.debug("bai", "certhash:" + lastResult.getCertHash());
                if (virusName == null) {
                    if (lastResult.getRipper() < 0) {
                        virusName = "duplicate_dex";
                    }
                }
            }
        }
        return virusName;
    }

    /**
     * The listener is stored for engines created later and is also set on the live engine.
     */
    public final synchronized void setObserver(SignatureFileListener listener) {
        observer = listener;
        if (scanEngine != null) {
            scanEngine.setIScanFuncObserver(listener);
        }
    }

    public final synchronized boolean updateIfNeeded() {
        boolean ret = true;
        synchronized (lock) {
            // With no stored version, the bundled database version counts as installed.
            String oldVirusDBVer = prefs.getString(PrefKeys.virusDBVer, VersionUtil.getBundledVirusDbVersion(appContext));
            String newVirusDBVer = prefs.getString(PrefKeys.newVirusDBVer);
            String newVirusDBPath = prefs.getString(PrefKeys.newVirusDBPath);
            // String.matches treats the pending version as a regular expression that must match
            // the whole stored version; a pending package is installed only when they differ, the
            // version is non-empty, and the file exists.
            if (!oldVirusDBVer.matches(newVirusDBVer) && !TextUtils.isEmpty(newVirusDBVer)
                    && new File(newVirusDBPath).exists()) {
                int code = installVirusDb(newVirusDBPath, newVirusDBVer);
                if (code == 0) {
                    // The engine is released and loaded again here rather than through
                    // reloadEngine, which has the same effect.
                    releaseEngine();
                    code = loadEngine();
                    if (code == 0) {
                        dbLoaded = true;
                    }
                    else {
                        ret = false;
                    }
                }
                else {
                    ret = false;
                }
            }
            else {
                // With nothing to install, the engine is loaded only if it is not already ready.
                if (!isReady()) {
                    int code = loadEngine();
                    if (code == 0) {
                        dbLoaded = true;
                    }
                    else {
                        ret = false;
                    }
                }
            }
            lock.notify();
            return ret;
        }
    }

    /**
     * Not synchronized, so it may read a state that another thread is in the middle of changing.
     */
    public final boolean isReady() {
        return scanEngine != null && dbLoaded;
    }

    /**
     * Null when there is no engine or no file has been checked yet.
     */
    public final String getVirusClass() {
        return scanEngine != null && lastResult != null ? lastResult.getVirusClass() : null;
    }

    public final String getNickName() {
        return scanEngine != null && lastResult != null ? lastResult.getNickName() : null;
    }
}
