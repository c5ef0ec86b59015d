package com.nq.sdk.net.http;

/**
 * HttpConnection 的进度和结果, 在连接的线程上回调.
 */
public interface HttpListener {
    /** error 为 0 时 content 是应答内容; 否则为 HTTP 状态码或 -1 (连接失败) */
    void onDataReceived(int error, byte[] content);

    void onSendStart(long contentLen);

    /** 已发送的字节数 */
    void onSendProgress(long progress);

    /** 请求完成, recLen 为应答字节数 */
    void onSendComplete(long recLen);
}
