package com.obvivex.seccom.accredit;

import android.content.Context;

import com.obvivex.seccom.SecComSDKApi;
import com.obvivex.seccom.SecComSDKImpl;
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
 * 安全组件SDK接口类，提供SDK对外使用的接口
 * 
 *
 */
public class SecComSDK {
    /**
     * Every public method forwards to this one implementation. This facade adds no checks of its
     * own.
     */
    private SecComSDKApi impl = new SecComSDKImpl();

    private SecComSDK(){}

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile SecComSDK instance;

    /**
     * The first check without a lock keeps later calls lock-free. The second check inside the lock
     * stops two threads from each creating an instance.
     */
    public static SecComSDK getInstance(){
        if(instance == null){
            synchronized(SecComSDK.class){
                if(instance == null){
                    instance = new SecComSDK();
                }
            }
        }
        return instance;
    }

    /**
     *获取应用拥有的授权信息
     * @return 授权信息
     */
    public AccreditInfo getCreditInfo() {
        return impl.getCreditInfo();
    }

    /**
     * 根据激活参数获取用户在当前应用中的授权信息
     * @param parameter 激活参数
     * @return 授权信息
     */
    public AccreditInfo getCreditInfo(ActivationParameter parameter) {
        return impl.getCreditInfo(parameter);
    }

    /**
     * 根据激活参数异步获取用户在当前应用中的授权信息
     * @param parameter 激活参数
     * @param listener  获取授权信息回调
     */
    public void getCreditInfo(ActivationParameter parameter,
                              AccreditInfoListener listener) {
        // This call is asynchronous. The result or an error code arrives through the listener, not
        // as a return value.
        impl.getCreditInfo(parameter, listener);
    }

    /**
     * 异步获取应用在平台中的授权信息
     * @param listener  获取授权信息回调
     */
    public void getCreditInfo(AccreditInfoListener listener){
        impl.getCreditInfo(listener);
    }

    /**
     * 激活平台
     * @param parameter 激活参数
     * @return PlatformActivationInfo对象，包含激活结果
     */
    public PlatformActivationInfo activatePlatform(final ActivationParameter parameter) {
        return impl.activatePlatform(parameter);
    }

    /**
     * 通过EMM平台为第三方应用获得证书
     * @param listener 结果回调
     */
    public void activeByEMM(final ActiveListener listener) {
        impl.activeByEMM(listener);
    }

    /**
     * 获取应用sharekey
     * @param listener 回调
     */
    public void getEmmShareKey(final ShareKeyListener listener) {
        impl.getEmmShareKey(listener);
    }

    /**
     * 注册获取app_config回调并且获取当前app_config，获取失败直接返回失败
     * @param listener  获取回调callback
     */
    public void getAppConfig(final AppConfigListener listener) {
        impl.getAppConfig(listener);
    }

    /**
     * 直接获取app_config
     * @param listener  获取回调callback
     */
    public void getPlatformAppConfig(final AppConfigListener listener) {
        impl.getPlatformAppConfig(listener);
    }

    /**
     * 注册app_config更新回调，更新成功将会从回调中收到。
     * @param listener  获取回调callback
     */
    public void registAppConfigUpdate(final AppConfigListener listener) {
        impl.registAppConfigUpdate(listener);
    }

    /**
     * 通过sso获取认证信息
     * @param uri  请求的url
     * @param listener  获取到认证信息后的回调
     * @param postParameters    是否将uri的post参数进行签名
     */
    public void sso(String uri, SsoListener listener,
                    boolean postParameters) {
        impl.sso(uri, listener, postParameters);
    }

    /**
     * 返回已注册好的NSCHttpClient
     * @return NSCHttpClient
     */
    public AbstractHttpClient getNSCHttpClient(){
        return impl.getNSCHttpClient();
    }

    /**
     * 安全组件SDK初始化操作
     * @param context   安全组件SDK的上下文
     * @return 0 成功，其他失败
     */
    public int init(Context context) {
        // The return value is an ErrorCode constant, where 0 means success. Other SDK calls report
        // INIT_ERROR_NOT_FINISHED until initialization completes.
        return impl.init(context);
    }

    /**
     * 设置安全存储的密钥
     * @param keyValue 密钥值
     */
    public void setSecureStorageKey(String keyValue) {
    	impl.setSecureStorageKey(keyValue);

    }

    /**
     * 将EMMShareKey转换为安全存储密钥
     * @param shareKey shareKey
     * @throws GeneralSecurityException 如果加密异常
     */
    public void setSecureStorageKeyByShareKey(String shareKey) throws GeneralSecurityException {
    	// A GeneralSecurityException from the conversion goes to the caller unchanged.
    	impl.setSecureStorageKeyByShareKey(shareKey);

    }

    /**
     * 初始化安全存储
     */
    public void initSecureStorage() {
    	impl.initSecureStorage();

    }

    /**
     * 结束安全组件SDK
     */
    public void finish() {
    	impl.finish();
    }

    /**
     * 更新SSL证书
     */
    public void updateSSLCert() {
    	impl.updateSSLCert();
    }

    /**
     * 获取本身的应用包名
     *
     * @return 当前应用的包名
     */
    public String getHostAppPkgName() {
    	return impl.getHostAppPkgName();
    }

    /**
     * 更新用户信息
     * @param appKey       帐号
     * @param appPassToken 密码
     */
    public void updateUserInfo(String appKey, String appPassToken) {
    	impl.updateUserInfo(appKey,appPassToken);
    }

    /**
     * 获取安全SDK版本号
     * @return 版本号
     */
    public String getVersionName(){
        return impl.getVersionName();
    }
}
