/*
 * Callback that receives the app config as a string, or an integer error code.
 */
package com.obvivex.seccom.accredit.callback;

/**
 * 用于获取AppConfig回调
 *
 */
public interface AppConfigListener {

    public void onSuccess(String value);

    public void onFailure(int errorCode);
}
