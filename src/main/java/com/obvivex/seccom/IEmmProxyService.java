/*
 * Declares the calls an app makes on the EMM proxy service to register or drop a ProxyCallback. A
 * registration can also pass a key, or the app's second password, certificate alias and
 * fingerprint. EmmProxyServiceProxy and EmmProxyServiceStub carry these calls across processes.
 */
package com.obvivex.seccom;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 由应用发起的监听代理信息
 *
 */
public interface IEmmProxyService extends IInterface {

    void unregisterListener(ProxyCallback cb) throws RemoteException;

    /**
     * 将app的二级密码, TLS匹配的证书alias和证书指纹传递给EMM
     *
     * @param appSecondPwd      应用二级密码
     * @param certificateAlias 应用TLS匹配的证书别名
     * @param certFingerprint   应用TLS匹配的证书指纹值
     */
    void registerFullListener(String appSecondPwd, String certificateAlias,
                              String certFingerprint, ProxyCallback cb) throws RemoteException;

    void registerKeyListener(String secKey, ProxyCallback cb) throws RemoteException;

    void registerListener(ProxyCallback cb) throws RemoteException;
}
