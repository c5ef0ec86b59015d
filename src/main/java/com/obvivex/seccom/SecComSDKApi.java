/*
 * Declares the security SDK's operations: proxy-server authorization, either blocking or through
 * AccreditInfoListener; platform activation; EMM activation, share-key, app-config and SSO
 * requests answered by listeners; an HTTP client; secure-storage key setup; certificate refresh;
 * and lifecycle. In SecComSDKImpl, init must run before most calls, and finish undoes it, so those
 * calls fail or do nothing until init runs again.
 */
package com.obvivex.seccom;

import android.content.Context;

import com.obvivex.seccom.accredit.ActivationParameter;
import com.obvivex.seccom.accredit.callback.AccreditInfoListener;
import com.obvivex.seccom.accredit.callback.ActiveListener;
import com.obvivex.seccom.accredit.callback.AppConfigListener;
import com.obvivex.seccom.accredit.callback.ShareKeyListener;
import com.obvivex.seccom.accredit.model.AccreditInfo;
import com.obvivex.seccom.accredit.model.PlatformActivationInfo;
import com.obvivex.seccom.accredit.sso.SsoListener;

import java.security.GeneralSecurityException;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * 安全组件SDK接口, SecComSDK 的每个方法都转到这里.
 */
public interface SecComSDKApi {
    AccreditInfo getCreditInfo();

    AccreditInfo getCreditInfo(ActivationParameter parameter);

    void getCreditInfo(ActivationParameter parameter, AccreditInfoListener listener);

    void getCreditInfo(AccreditInfoListener listener);

    PlatformActivationInfo activatePlatform(ActivationParameter parameter);

    void activeByEMM(ActiveListener listener);

    void getEmmShareKey(ShareKeyListener listener);

    void getAppConfig(AppConfigListener listener);

    void getPlatformAppConfig(AppConfigListener listener);

    void registAppConfigUpdate(AppConfigListener listener);

    void sso(String uri, SsoListener listener, boolean postParameters);

    AbstractHttpClient getNSCHttpClient();

    /**
     * Returns an ErrorCode value instead of throwing; SecComSDKImpl returns
     * INIT_ERROR_CONTEXT_IS_NULL for a null context and NO_ERROR otherwise.
     */
    int init(Context context);

    void setSecureStorageKey(String keyValue);

    void setSecureStorageKeyByShareKey(String shareKey) throws GeneralSecurityException;

    void initSecureStorage();

    void finish();

    void updateSSLCert();

    String getHostAppPkgName();

    void updateUserInfo(String appKey, String appPassToken);

    String getVersionName();
}
