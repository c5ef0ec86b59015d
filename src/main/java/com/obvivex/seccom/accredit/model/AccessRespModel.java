package com.obvivex.seccom.accredit.model;

public class AccessRespModel {
    public String appPassToken;

    /**
     * This holds the server error details. Its code is a string, not one of the int ErrorCode
     * values.
     */
    public ErrorRespModel error;

    public String hostId;

    public String nonce;

    /** emm 返回 AES 加密鉴权信息 */
    public String emmAccessKey;

    /** Proxy 返回 AES 加密鉴权信息 */
    public String proxyAccessKey;

   /** emm返回的配置信息（app规则信息） */
    public String emmConfigInfo;
}
