package com.obvivex.seccom.accredit.sso;

/**
 * 用于sso获取认证信息回调
 *
 */
public interface SsoListener {

    /**
     * value is JSON, e.g. {"basicToken":"..."}.
     */
    void onSuccess(String value);

    void onFailure(int errorCode);
}
