/*
 * Starts uploading queued APK records to a server URL held in preferences, and resets its
 * ApkReportUploader once a run finishes. startUpload reuses or creates the uploader, cancels any
 * transfer in progress and starts a new run. The completion callback posts a ResetUploaderTask to
 * the handler, which cancels and drops the uploader on that handler's thread instead of inside the
 * uploader's own callback.
 */
package com.nq.sdk.scan.cloud;

import android.content.Context;
import android.os.Handler;

import com.nq.sdk.AppLog;
import com.nq.sdk.common.util.ScheduleKeys;
import com.nq.sdk.common.util.PrefsManager;

/**
 * 疑似云端扫描信息汇报</br>
 * 扫描云端上报的信息，上传至服务器
 */
public final class SuspectUploadManager implements UploadCallback {

    /**
     * Package-visible so ResetUploaderTask can cancel it and set it to null.
     */
    ApkReportUploader uploader = null;
    private Context context = null;

    /** 线程管理 */
    private Handler handler = null;

    /**
     * 疑似云端扫描信息汇报
     * 
     * @param context 上下文
     * @param host 任务队列线程
     */
    public SuspectUploadManager(Context context, Handler host) {
        this.context = context;
        this.handler = host;
    }

    /**
     * 开始上报
     */
    public final void startUpload() {
        String edgeServerUploadUrl = PrefsManager.getInstance(context).store.getString(
                ScheduleKeys.upload_suspect_2_server_url);

        // A missing or blank URL starts nothing and leaves any running upload as it is.
        if (edgeServerUploadUrl == null || edgeServerUploadUrl.trim().length() == 0) {
            return;
        } else {
            try {
                if (uploader == null) {
                    uploader = new ApkReportUploader(context, this);
                }

                uploader.cancel();

                AppLog.log("pkgReport", "mFileUploader.startUploadFile");

                // 将数据上传
                uploader.startUpload(ApkReportUploader.buildUploadUrl(
                        edgeServerUploadUrl, context,
                        CloudConfig.uploadType, CloudConfig.crackedFlag));

            } catch (Exception e) {

                // A run that fails to start is torn down here, and onUploadCompleted is not called
                // for it.
                if (uploader != null) {
                    uploader.cancel();
                    uploader = null;
                }
            }
        }
    }

    /**
     * 上报完成，重置上报者
     */
    @Override
    public final void onUploadCompleted(boolean result) {
        AppLog.log("pkgReport", "onUploadCompleted == " + result);
        handler.post(new ResetUploaderTask(this));
    }

}
