/*
 * Runs one cloud scan at a time as a process-wide singleton. start picks a request task by type
 * and runs it on a new thread; the task fills responseBytes and posts 1100 to CloudMessageHandler.
 * The handler sends the bytes through HttpConnection, with this object as HttpListener.
 * onDataReceived stores the reply and starts ResponseParseTask, which posts 1101 for the handler
 * to deliver results. cancel stops the current run but keeps the instance, while release, reached
 * when a run finishes, fails or is stopped, tears the instance down and clears the singleton.
 */
package com.nq.sdk.scan.cloud;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.jallaren.crypt.Zip;
import com.nq.sdk.AppLog;
import com.nq.sdk.common.util.DeviceInfo;
import com.nq.sdk.net.http.HttpConnection;
import com.nq.sdk.net.http.HttpListener;
import com.nq.sdk.scan.cloud.data.ApkInfo;
import com.nq.sdk.scan.cloud.model.ScanConfig;
import com.nq.sdk.scan.cloud.data.ScanHistory;
import com.nq.sdk.scan.listener.CloudListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 云扫描入口
 */
public final class CloudScanner implements HttpListener {

    /**
     * Cleared by release, so getInstance after a finished run creates a new scanner; the context
     * argument matters only then.
     */
    private static CloudScanner instance = null;

    CloudListener mListener = null;

    Context mContext = null;
    /**
     * CloudMessageHandler is created in the constructor, so it binds to the Looper of the thread
     * that first calls getInstance, and 1100 and 1101 are handled on that thread.
     */
    Handler mMessageHandler = null;
    Handler mCallbackHandler;

    HttpConnection mHttpConnection = null;

    private ScanHistory mStatLogger = null;

    /**
     * Written by start, cancel and the handler, and read by the worker threads to decide whether
     * to post their result, hence volatile.
     */
    public volatile boolean mIsRun = false;
    /**
     * Picks the worker in start and the callback code sent on finish or failure. Handled values
     * are 12, 13, 14, 15, 16 and 31.
     */
    public int mCloudTaskType;

    /**
     * Installed-app list set by setUploadList and given to CloudListTask and ScanReplyParser;
     * cancel and release clear it.
     */
    ArrayList uploadList = null;
    SuspectUploadManager suspectUploader = null;
    String reportUrl = "";
    String apkIsNeed = "";

    ScanReplyParser response;

    /**
     * Shared between threads. It first holds the request built by a task, then, after
     * onDataReceived, the reply that ResponseParseTask decodes.
     */
    byte[] responseBytes = null;

    /**
     * Static configuration read by the check, clean, delete and report tasks; release sets it to
     * null, and nothing in this class sets it again.
     */
    public static ScanConfig scanConfig;

    /**
     * Timing state for types 31 and 16. startTime is the last mark, phase steps 1 to 3 through
     * send start, upload end and reply, and dataLength is the request size compared with send
     * progress.
     */
    Long startTime;
    int phase;
    int dataLength;
    String networkName = null;


    private CloudScanner(Context context) {
        // Keeping the application context means the singleton holds no Activity or Service.
        mContext = context.getApplicationContext();
        mHttpConnection = new HttpConnection(mContext, this);
        mStatLogger = new ScanHistory(mContext);
        mMessageHandler = new CloudMessageHandler(this);
    }

    public static CloudScanner getInstance(Context context) {
        if (instance == null) {
            instance = new CloudScanner(context);
        }
        return instance;
    }


    /**
     * When start finds a run in progress, its cancel clears this field, so a list set before that
     * start is lost.
     */
    public final void setUploadList(ArrayList ls) {
        uploadList = ls;
    }


    /**
     * Null content writes nothing. Otherwise the file is created when missing and overwritten, and
     * I/O errors are only printed.
     */
    public static void saveBytes(String path, byte[] content) {

        if (content != null) {

            File f = new File(path);

            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                FileOutputStream stream = new FileOutputStream(f);
                try {
                    stream.write(content);
                } finally {
                    stream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing file reports lastModified 0 and so gets today's date. A file changed on a given
     * day gives that day as yyyy-MM-dd in the default time zone.
     */
    public static String getFileDate(String path) {
        File f = new File(path);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (f.lastModified() > 0) {
            return simpleDateFormat.format(new Date(f.lastModified()));
        } else {
            return simpleDateFormat.format(new Date());
        }
    }

    /**
     * Writes one line per ApkInfo: file path (as install path and source dir), BlUrl, part and
     * MD5, joined by "###", as ApkReportUploader reads them. If hashing fails, the MD5 field is
     * empty. Any earlier file is replaced, and an empty list leaves an empty file.
     */
    public static void writeUploadInfo(ArrayList ls, Context context)
            throws IOException {
        String info = "";
        for (Object aLs : ls) {
            ApkInfo file = (ApkInfo) aLs;
            info += file.getFilePath() + "###";
            info += file.getFilePath() + "###";
            info += file.getBlUrl() + "###";
            info += file.getPart() + "###";
            String md5 = "";
            try {
                md5 = DeviceInfo.getMd5(file.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            info += md5 + "\n";
        }

        FileOutputStream outputStream = null;
        String fPath = context.getFilesDir() + "/upload_info.txt";
        File f = new File(fPath);

        if (f.exists()) {
            f.delete();
        }

        f.createNewFile();

        try {
            outputStream = new FileOutputStream(f);
            outputStream.write(info.getBytes());
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Returns true only when the reply lists APKs and the file was written. An empty or absent
     * list deletes any earlier upload_info.txt and returns false, so the handler starts no upload.
     */
    boolean saveUploadInfo(ScanReplyParser cr) {
        boolean isAutoUploadList = false;

        ArrayList<ApkInfo> files = cr.getUploadApkList();
        if (files != null && files.size() > 0) {
            try {
                writeUploadInfo(files, mContext);
                isAutoUploadList = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String fPath = mContext.getFilesDir() + "/upload_info.txt";
                File f = new File(fPath);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isAutoUploadList;
    }

    /**
     * When no .RSA entry is found, a .DSA entry is tried as well. Other extensions get no
     * fallback, and the result is whatever Zip returns.
     */
    public static byte[] extractCertificate(String apkPath,
                                            String certificateExt) {

        byte[] cert = Zip.extractFromZipFileMatchExtension(apkPath,
                certificateExt);
        if (cert == null && ".RSA".equals(certificateExt)) {
            cert = Zip.extractFromZipFileMatchExtension(apkPath,
                    ".DSA");
        }

        return cert;
    }

    /**
     * cancel passes the status to the listener first. The task type then picks the callback code:
     * 12 gives 1003, 14 gives 1004, 15 gives 1001, and 16 or 31 give 1006, while 13 or any other
     * type sends none. Release ends the run either way.
     */
    void sendStatusMessage(int status) {
        cancel(status);
        if (mCallbackHandler == null) {
            release();
        } else {
            Message msg = null;
            switch (mCloudTaskType) {
                case 12: { // 应用上报
                    msg = new Message();
                    msg.what = 1003;
                    mCallbackHandler.sendMessage(msg);
                }
                break;

                case 14: { // 云清理
                    msg = new Message();
                    msg.what = 1004;
                    mCallbackHandler.sendMessage(msg);
                }
                break;

                case 15: { // Apk 校验
                /* Send message to user's handler */
                    msg = new Message();
                    msg.what = 1001;
                    mCallbackHandler.sendMessage(msg);
                }
                break;

                case 16:
                case 31: { // 安装列表及云扫描状态
                /* Send message to user's handler */
                    msg = new Message();
                    msg.what = 1006;
                    mCallbackHandler.sendMessage(msg);
                }
                break;

                default:
                    break;
            }
            release();
        }
    }

    /**
     * True when an su file exists in bin, xbin or sbin under the system root directory from
     * Environment.getRootDirectory.
     */
    public static boolean isDeviceRooted() {
        String rootPath = Environment.getRootDirectory().getPath().trim();
        File binSu = new File(rootPath + "/bin/su");
        File xbinSu = new File(Environment.getRootDirectory()
                .getPath().trim()
                + "/xbin/su");

        return binSu.exists() || xbinSu.exists() ||
        		 new File(Environment.getRootDirectory().getPath().trim() + "/sbin/su").exists();
    }

    /**
     * Returns null for a missing file; otherwise it returns an array sized from file.length() and
     * filled by one read call.
     */
    public static byte[] readFileBytes(String path) {
        byte[] b = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                BufferedInputStream buffer = new BufferedInputStream(
                        new FileInputStream(file), 4096);
                int len = (int) file.length();
                b = new byte[len];
                try {
                    buffer.read(b, 0, len);
                } finally {
                    buffer.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    final void release() {
        // The finish message 1205 must go out first, because the callback handler is cleared
        // further down.
        sendFinishMessage();

        if (mHttpConnection != null) {
            mHttpConnection.cancel();
            mHttpConnection = null;
        }

        if (response != null) {
            response.release();
            response = null;
        }

        uploadList = null;
        suspectUploader = null;

        scanConfig = null;

        responseBytes = null;

        mStatLogger = null;

        // With the context cleared and the singleton reset, this object cannot run again; callers
        // obtain a new one from getInstance.
        mContext = null;
        mCallbackHandler = null;
        mListener = null;
        instance = null;
    }

    final void sendFinishMessage() {
        if (mCallbackHandler != null) {
            mCallbackHandler.sendEmptyMessage(1205);
        }
    }

    /**
     * Reports 1002 to the listener through cancel, then releases the scanner, so stop, unlike
     * cancel, ends the instance.
     */
    public final void stop() {
        AppLog.log("CloudHandler", "stop");

        cancel(1002);
        release();
    }

    /**
     * A positive error is passed to the listener; zero or less stops silently. Listener and
     * callback handler stay set, so start can run again on this instance.
     */
    public final void cancel(int error) {
        AppLog.log("CloudHandler", "cancel");

        if (error > 0) {
            if (mListener != null) {
                mListener.onError(error);
            }

        }

        // Workers and ResponseParseTask see this false and drop their output instead of posting
        // the next message.
        mIsRun = false;

        if (mHttpConnection != null) {
            mHttpConnection.cancel();
            mHttpConnection = null;
        }


        responseBytes = null;

        uploadList = null;

        if (response != null) {
            response.release();
            response = null;
        }
    }


    @Override
    public final void onDataReceived(int error, byte[] content) {
        // A transport error becomes status 4, the same code as a send failure in the handler. A
        // reply is parsed off this thread by ResponseParseTask.
        if (error != 0) {
            sendStatusMessage(4);
        } else {
            responseBytes = content;

            try {
                // Any earlier parse result is dropped so the 1101 handling only sees the reply
                // parsed from this content.
                response = null;

                if (responseBytes == null) {
                    throw new NullPointerException();
                }
                new Thread(new ResponseParseTask(this)).start();
            } catch (Exception e) {
                sendStatusMessage(6);
            }
        }
    }

    @Override
    public final void onSendStart(long contentLen) {

    }

    @Override
    public final void onSendProgress(long progress) {
        // Example for type 16 with dataLength 2048. The first progress call moves phase 1 to 2 and
        // saves the time since the handler's pre-send mark as upload start. Progress 2048 saves
        // the upload duration and sets phase 3. Only exact equality with dataLength ends the
        // upload phase.
        if (mCloudTaskType == 31
                || mCloudTaskType == 16) {
            if (phase == 1) {
                phase = 2;
                Long useTime = System.currentTimeMillis() - startTime;
                mStatLogger.saveUploadStartTime(useTime.toString());
                startTime = System.currentTimeMillis();
            }

            if (dataLength == progress && phase == 2) {
                Long useTime = System.currentTimeMillis() - startTime;
                mStatLogger.saveUploadTime(useTime.toString());
                startTime = System.currentTimeMillis();
                phase = 3;
            }
        }
    }

    @Override
    public final void onSendComplete(long recLen) {
        if ((mCloudTaskType == 31
                || mCloudTaskType == 16)) {
            // Completion saves the response time and resets phase to 0 only after the upload phase
            // has ended, so other task types and unfinished uploads record nothing.
            if (phase == 3) {
                phase = 0;

                Long useTime = System.currentTimeMillis() - startTime;
                mStatLogger.saveResponseTime(useTime.toString());
            }
        }
    }

    public final void start(final CloudListener listener,
                            final int cloudTaskType, Handler callbackHandler)
            throws NetworkErrorException {
        // A run still in progress is finished with 1205 and cancelled with 1003, which reaches the
        // old listener before the new one is set.
        if (mIsRun) {
            sendFinishMessage();
            cancel(1003);
        }

        mListener = listener;
        mCallbackHandler = callbackHandler;
        mCloudTaskType = cloudTaskType;
        responseBytes = null;
        mIsRun = true;

        try {
            // With no active network, the catch below clears mIsRun, releases the scanner and
            // rethrows the NetworkErrorException. The instance is then unusable, and a new one
            // must come from getInstance.
            if (!DeviceInfo.hasActiveNetwork(mContext)) {
                throw new NetworkErrorException();
            }

            // Each type runs its request task on a new thread, and that task posts 1100 when done.
            switch (mCloudTaskType) {

                case 12: // 应用上报
                    new Thread(new SuspectReportTask(this)).start();
                    break;

                case 31: // 云扫描状态
                    new Thread(new CloudStateTask(this)).start();
                    break;

                case 14: // 云清理
                    new Thread(new CloudCleanTask(this)).start();
                    break;


                case 15: // Apk 校验
                    new Thread(new ApkCheckTask(this)).start();
                    break;

                case 13:
                    new Thread(new CloudDeleteTask(this)).start();
                    break;

                case 16: // 安装列表
                    new Thread(new CloudListTask(this)).start();
                    break;

                default:
                    // An unknown type is thrown as IllegalStateException and goes through the same
                    // release and rethrow as a network error.
                    throw new IllegalStateException();

            }
        } catch (Exception e) {
            mIsRun = false;
            release();
            throw e;
        }
    }
}
