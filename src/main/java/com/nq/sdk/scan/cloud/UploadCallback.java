package com.nq.sdk.scan.cloud;

/**
 * 上传完成回调
 * 
 * @see ApkReportUploader
 */
public interface UploadCallback {

    /**
     * 当上传上报记录完成时回调
     * 
     * @param result 是否上传成功
     */
    public void onUploadCompleted(boolean result);
}
