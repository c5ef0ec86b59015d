package com.nq.sdk.net.upload;

/**
 * FileUploader 的进度和结果, 在上传线程上回调.
 */
public interface UploadListener {
    /** uploadResult 为 0 表示成功, receiveData 为服务器应答; 否则为 HTTP 状态码或 -1 */
    void onCompleted(int uploadResult, byte[] receiveData);

    /** 已上传的字节数 */
    void onProgress(long progress);

    void onPaused(long progress);

    void onResumed(long progress);
}
