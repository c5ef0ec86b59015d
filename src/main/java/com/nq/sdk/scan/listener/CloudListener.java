package com.nq.sdk.scan.listener;

/**
 * 云端任务的结果: complete 为成功, onError 给出错误码 (1001 解析失败, 1002 停止, 1003 被新任务取代, 4/6 网络或应答错误).
 */
public interface CloudListener {
    void complete();

    void onError(int errorCode);
}
