/*
 * Base request plus a proxy access token, a host id and an AES-encrypted provision request.
 */
package com.obvivex.seccom.accredit.model;

/**
 * 向授权系统获取EmmA服务地址所需请求消息
 *
 */
public class EmmAccsReqModel extends AccsReqModel {
    public String proxyAccessToken;

    public String hostId;

    /** 鉴权凭证，AES加密 */
    public String provisionRequest;
}
