/*
 * Base request plus a proxy access token, a host id and the client request returned by EMM.
 */
package com.obvivex.seccom.accredit.model;

/**
 * 向授权系统获取app passtoken所需请求消息
 *
 */
public class PassTokenReqModel extends AccsReqModel {
    public String proxyAccessToken;

    public String hostId;

    /** emm云服务返回的AAS客户端信息 */
    public String clientRequest;
}
