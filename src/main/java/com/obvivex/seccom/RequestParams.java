package com.obvivex.seccom;

/**
 * 请求参数; 为空的值由命令从 PrefsStore 中已保存的激活信息补齐.
 */
public class RequestParams {
    public String userName;
    public String passCode;
    public String tenantId;
}
