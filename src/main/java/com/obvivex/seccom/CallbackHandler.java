/*
 * Receives callbacks from the EMM service over Binder and forwards them to the single listener it
 * was built with. onVerifyResult parses the JSON verification result into VerifyResult and saves
 * its host id, user name, pass code, tenant id and identity server address in PrefsStore. It also
 * stores the gateway address through ProxyHelper, and only then reports success; empty or
 * unparsable JSON becomes an ErrorCode instead. Each constructor fills one listener field and
 * leaves the others null, so callbacks meant for the other listener types are dropped.
 */
package com.obvivex.seccom;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvivex.seccom.accredit.ErrorCode;
import com.obvivex.seccom.accredit.callback.ActiveListener;
import com.obvivex.seccom.accredit.callback.ShareKeyListener;
import com.obvivex.seccom.accredit.model.VerifyResult;
import com.obvivex.seccom.accredit.sso.SsoListener;

/**
 * EMM回调接口实现
 *
 */
public class CallbackHandler extends ProxyCallbackStub {
    private String tag = CallbackHandler.class.getSimpleName();
    /**
     * Only one of these four listener fields is non-null, depending on which constructor was used.
     */
    private ActiveListener activeListener;
    private ShareKeyListener shareKeyListener;
    private SsoListener ssoListener;
    private TokenReadyListener tokenListener;

    public CallbackHandler(ActiveListener listener) {
        this.activeListener = listener;
    }

    public CallbackHandler(ShareKeyListener listener) {
        this.shareKeyListener = listener;
    }

    public CallbackHandler(SsoListener listener) {
        this.ssoListener = listener;
    }

    public CallbackHandler(TokenReadyListener listener) {
        this.tokenListener = listener;
    }

    /**
     * host token就绪后回调
     *
     * @param status 错误码
     */
    @Override
    public void onHostTokenReady(int status) {
        SdkLog.log("SecComSDK:", "SDK_TEMP_DEBUG_4.5: host token ready with errorCode:" + status);
        if (null != tokenListener) {
            tokenListener.onTokenReady(status);
        }
    }

    /**
     * 接收EMM返回的验证结果
     *
     * @param status 错误码
     * @param msg    返回内容，JSON格式
     */
    @Override
    public void onVerifyResult(int status, String msg) {
        // Whenever the JSON text is non-empty, status is ignored; it is only consulted in the
        // empty branch below.
        if(!TextUtils.isEmpty(msg)) {
            SdkLog.log(tag,"JSON length:" + msg.length());
            try {
                VerifyResult sdkResult = new Gson().fromJson(msg, VerifyResult.class);
                SdkLog.log(tag,"resultFromEmm parsed");

                // 保存EMM返回的信息
                PrefsStore store = PrefsStore.getInstance();
                store.putString("hostId", sdkResult.hostId);
                store.putString("user_name_key", sdkResult.userName);
                store.putString("userpwd", sdkResult.passCode);
                store.putString("TenantID", sdkResult.tenantId);
                store.putString("idsServerAddress", sdkResult.idsServerAddress);
                //更新代理ip
                ProxyHelper.setProxyIp(sdkResult.serverAddress, sdkResult.serverPort);

                if (null != activeListener) {
                    // Success is reported after all values are saved, so the listener can read
                    // them from PrefsStore right away.
                    activeListener.onReady(ErrorCode.NO_ERROR);
                }
            } catch (JsonSyntaxException e) {
                if (null != activeListener) {
                    activeListener.onReady(ErrorCode.OPER_FAIL);
                }
            }

        } else {
            SdkLog.warn(tag,"JSON is empty ! ");
            if (null != activeListener) {
                // Only the not-logged-in and not-activated codes pass through unchanged; any other
                // status becomes OPER_FAIL.
                switch (status) {
                    case ErrorCode.EMM_NOT_LOGGEDIN:
                        activeListener.onReady(ErrorCode.EMM_NOT_LOGGEDIN);
                        break;
                    case ErrorCode.EMM_NOT_ACTIVATED:
                        activeListener.onReady(ErrorCode.EMM_NOT_ACTIVATED);
                        break;
                    default:
                        activeListener.onReady(ErrorCode.OPER_FAIL);
                        break;
                }

            }
        }
    }

    @Override
    public void onStatusChanged(String reason) {

    }

    /**
     * 获取到http基础令牌后回调
     */
    @Override
    public void onBasicTokenReceived(int status, String basicToken) {
        if (!TextUtils.isEmpty(basicToken)) {
            if (null != ssoListener) {
                // status is not consulted. The listener gets the token wrapped as a one-field JSON
                // object, e.g. token abc becomes {"basicToken":"abc"}.
                String codeStr = "{\"basicToken\":\"" + basicToken + "\"}";
                ssoListener.onSuccess(codeStr);
            }
        } else {
            if (null != ssoListener) {
                ssoListener.onFailure(ErrorCode.SSO_BASIC_TOKEN_IS_NULL);
            }
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onError(String errorMsg) {

    }

    /**
     * 密钥协商完成后回调
     */
    @Override
    public void onShareKeyReady(String certNO) {
        // Passes the certificate number through untouched, null included.
        if(null != shareKeyListener) {
            shareKeyListener.onReady(certNO);
        }
    }
}
