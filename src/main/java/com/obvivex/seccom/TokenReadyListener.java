package com.obvivex.seccom;

/**
 * token就绪回调接口
 *
 */
public interface TokenReadyListener {
    /**
     * @param status 错误码
     */
    public void onTokenReady(int status);
}
