/*
 * Uploads the APK files listed in upload_info.txt to a report server, one queued record at a time.
 * startUpload loads the file into pendingApks and sends the head record through a FileUploader,
 * which reports back in onCompleted. A success removes the head, rewrites the file with what
 * remains and sends the next record. A failure resends the same head until retryCount passes
 * MAX_RETRIES. The run's outcome goes to UploadCallback, a failed run sets the
 * cloud_report_apk_need_retry preference, and an empty queue counts as success.
 */
package com.nq.sdk.scan.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.nq.sdk.AppLog;
import com.nq.sdk.SdkIdentity;
import com.nq.sdk.common.VersionUtil;
import com.nq.sdk.common.util.PrefsManager;
import com.nq.sdk.common.util.ScheduleKeys;
import com.nq.sdk.net.upload.FileUploader;
import com.nq.sdk.net.upload.UploadListener;
import com.nq.sdk.scan.cloud.data.ApkInfo;
import com.nq.sdk.scan.cloud.data.ScanHistory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * 扫描记录上报器
 * 
 */
public final class ApkReportUploader implements UploadListener {
    /** 尝试上传次数 */
    private int retryCount;

    /** 待上传的扫描记录列表 */
    ArrayList pendingApks = null;

    /** 文件上传任务 */
    private FileUploader uploadTask = null;

    /** 扫描报文上报地址 */
    private String reportUrl = "";

    private Context context = null;

    /** 上传完成回调 */
    private UploadCallback callback = null;

    /** 是否重试 */
    private boolean retrying = false;
    /**
     * Resends allowed per record after its first failure, so the run stops on the fourth
     * consecutive failure of one record.
     */
    private static int MAX_RETRIES = 3;

    /**
     * 初始化
     * 
     * @param context 上下文
     * @param callback 上传完成回调
     */
    public ApkReportUploader(Context context, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
        // The queue is created once and reused: startUpload and cancel clear it rather than
        // replace it.
        pendingApks = new ArrayList();
    }

    /**
     * 创建上传地址
     * 
     * @param serverUrl 服务器上报路径
     * @param context 上下文
     * @param uploadType 上传类型
     * @param crackedFlag 设备是否已破解
     * @return 上传地址
     */
    public static String buildUploadUrl(String serverUrl, Context context,
            String uploadType, String crackedFlag) {

        // Values are concatenated without encoding, and scan_id is the id last saved to
        // ScanHistory. uploadNextApk appends more parameters with "&", which relies on the "?"
        // added here.
        StringBuffer sb = new StringBuffer();
        sb.append(serverUrl);
        sb.append("?");
        sb.append("biz_id=" + "101");
        sb.append("&edition_id=" + VersionUtil.getEditionId(context));
        sb.append("&uid=" + SdkIdentity.getUid(context));
        sb.append("&ext=" + "apk");
        sb.append("&type=" + uploadType);
        sb.append("&is_cracked=" + crackedFlag);
        sb.append("&scan_id="
                + new ScanHistory(context).getScanId());

        return sb.toString();
    }

    /**
     * 加载待上传的扫描记录
     * 
     * @param apkList 加载结果
     */
    private void loadUploadInfo(ArrayList apkList) {
        // Each line holds one record, with fields split by "###": install path, source dir, bl
        // url, part, physical sha1. Lines with fewer than five fields are skipped. A missing file
        // reads as "" and gives an empty list.
        try {
            // 读取上传信息
            String uploadInfo = ApkReportUploader.readFileText(context
                    .getFilesDir()
                    + "/upload_info.txt");

            String[] arr = uploadInfo.split("\n");

            for (int i = 0; i < arr.length; i++) {
                String[] infoStr = arr[i].split("###");
                if (infoStr.length < 5) {
                    continue;
                }

                ApkInfo apkInfo = new ApkInfo();
                apkInfo.setInstallPath(infoStr[0]);
                apkInfo.setSourceDir(infoStr[1]);
                apkInfo.setBlUrl(infoStr[2]);
                apkInfo.setPart(infoStr[3]);
                apkInfo.setPhysicalSha1(infoStr[4]);
                apkList.add(apkInfo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读取文件
     * 
     * @param fileName 文件名
     * @return 文件内容
     * @throws IOException 关闭文件失败
     */
    private static String readFileText(String fileName) throws IOException {

        // Reads the file with one read call into a buffer sized from File.length() and decodes it
        // as UTF-8. Open and read errors are printed and give ""; only a failure while closing is
        // thrown.
        BufferedInputStream bf = null;
        String value = "";
        try {
            File file = new File(fileName);
            bf = new BufferedInputStream(new FileInputStream(file), 4096);
            int fileLen = (int) file.length();
            byte[] contentByte = new byte[fileLen];
            bf.read(contentByte, 0, fileLen);
            value = EncodingUtils.getString(contentByte, "utf-8");

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                bf.close();
            }
        }

        return value;
    }

    /**
     * 上传队列中的下一条记录
     */
    private void uploadNextApk() {
        // The head of pendingApks is the record in flight and stays there until onCompleted sees
        // success, so a resend after a failure picks the same record.
        if (pendingApks != null && pendingApks.size() > 0) {
            ApkInfo info = (ApkInfo) pendingApks.get(0);

            String uploadUrl = this.reportUrl + "&p=" + info.getPart();

            StringBuffer sb = new StringBuffer();
            sb.append(uploadUrl);
            sb.append("&time=" + System.currentTimeMillis());
            if (!TextUtils.isEmpty(info.getPackageName())) {
                sb.append("&package_name=" + info.getPackageName());
            }
            sb.append("&filesha1=" + info.getFileSha1());

            uploadUrl = sb.toString();

            // part has the form "page/total", such as "2/3". Any other shape uploads the whole
            // file as page 1 of 1, values of zero or less are raised to 1, and non-numeric text
            // throws NumberFormatException to the caller.
            String[] uploadStr = info.getPart().split("/");
            int total = 1;
            int pageNo = 1;
            if (2 == uploadStr.length) {
                pageNo = Integer.valueOf(uploadStr[0]);
                total = Integer.valueOf(uploadStr[1]);

                if (total <= 0) {
                    total = 1;
                }

                if (pageNo <= 0) {
                    pageNo = 1;
                }
            } else {
                pageNo = 1;
                total = 1;
            }
            // Example: fileSize 1000 with part "3/3" gives a slice of 333, start 666 and, because
            // the last page takes the remainder, len 334; with part "1/3" it gives start 0 and len
            // 333.
            int fileLen = Integer.valueOf(info.getFileSize());
            int start = fileLen / total * (pageNo - 1);
            int len = 0;
            if (pageNo == total) {
                len = fileLen - ((fileLen / total) * (pageNo - 1));
            } else {
                len = fileLen / total;
            }

            uploadTask.upload(uploadUrl, info.getInstallPath(), start, len);
        } else {
            // 所有文件都上传完毕，上传成功
            cancel();
            // cancel runs before the callback, so the task is already dropped when the owner
            // reacts.
            callback.onUploadCompleted(true);
        }

    }

    /**
     * 结束上传任务
     */
    public final void cancel() {
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }

        if (pendingApks != null) {
            pendingApks.clear();
        }

    }

    /**
     * A result of 0 is success; any other value is a failure of the head record.
     */
    @Override
    public final void onCompleted(int uploadResult, byte[] receiveData) {
        if (uploadResult == 0) {

            pendingApks.remove(0);

            // When retrying is false, the file is deleted and rewritten from the shortened queue,
            // so a restart resumes with the next record.
            if (!retrying) {
                PrefsManager.getInstance(context).store
                        .put(ScheduleKeys.cloud_report_apk_need_retry, false);

                File file = new File(context.getFilesDir() + "/upload_info.txt");
                if (file.exists()) {
                    file.delete();
                }
            }

            try {
                if (!retrying) {
                    // 保存待上传扫描记录
                    CloudScanner.writeUploadInfo(pendingApks, context);
                }

                // retryCount counts consecutive failures of one record, so every success resets
                // it.
                retryCount = 0;
                // 没有发生异常,继续上传剩下一个
                uploadNextApk();
            } catch (Exception ex) {
                // 尝试上传下一个出现异常，标记扫描软件记录上报失败
                ex.printStackTrace();

                PrefsManager.getInstance(context).store
                        .put(ScheduleKeys.cloud_report_apk_need_retry, true);

                cancel();
                callback.onUploadCompleted(false);
            }

        } else { // 上传出现异常
            // The head is not removed here, so the resend below repeats the same record.
            retryCount++;

            // Example: failures one to three resend the record, and the fourth gives up.
            if (retryCount > MAX_RETRIES) {
                // 当前上传的记录重试三次失败，标记上传失败
                PrefsManager.getInstance(context).store
                        .put(ScheduleKeys.cloud_report_apk_need_retry, true);
                cancel();
                callback.onUploadCompleted(false);
            } else {
                // 继续尝试上传
                try {
                    uploadNextApk();
                } catch (Exception ex) {
                    // 出现异常，标记为上传失败
                    ex.printStackTrace();

                    PrefsManager.getInstance(context).store
                            .put(ScheduleKeys.cloud_report_apk_need_retry, true);
                    cancel();
                    callback.onUploadCompleted(false);
                }
            }

        }
    }

    /**
     * Progress, pause and resume events are ignored; only completion moves the queue.
     */
    @Override
    public final void onProgress(long progress) {
    }

    @Override
    public final void onPaused(long progress) {
    }

    @Override
    public final void onResumed(long progress) {
    }

    /**
     * 开始上传扫描记录
     * 
     * @param reportUrl 上传路径
     */
    public final void startUpload(final String reportUrl) {
        // The earlier transfer is cancelled so only one FileUploader reports to this listener.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }

        uploadTask = new FileUploader(context, this);

        this.reportUrl = reportUrl;

        AppLog.log("pkgReport", "reportUrl == " + reportUrl);

        // The queue is rebuilt from upload_info.txt on every start, not carried over from an
        // earlier run.
        pendingApks.clear();
        AppLog.log("pkgReport", "loadUploadPkgList(mUploadPackageList)");
        loadUploadInfo(pendingApks);

        retrying = false;

        // If the first record fails to start, the run sets need-retry, cancels and rethrows, and
        // UploadCallback is not called. The rethrow compiles because the try block can throw only
        // unchecked exceptions.
        try {
            retryCount = 0;
            uploadNextApk();
        } catch (Exception e) {
            AppLog.log("pkgReport", "failed, need retry");
            PrefsManager.getInstance(context).store
                    .put(ScheduleKeys.cloud_report_apk_need_retry, true);
            cancel();

            throw e;
        }
    }
}
