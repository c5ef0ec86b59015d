/*
 * Base request plus an encrypted authorization, a principal, and a tenant id that starts as "mdm".
 */
package com.obvivex.seccom.accredit.model;

/**
 * 向授权系统获取Proxy服务地址所需请求消息
 *
 */
public class ProxyAccsReqModel extends AccsReqModel {

    /** IdsToken凭证，AES加密 */
    public String authorization;

    // 租户id，默认为mdm
    public String tenantId = "mdm";
    public String principal;
}
