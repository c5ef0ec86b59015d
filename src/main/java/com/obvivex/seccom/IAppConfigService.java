package com.obvivex.seccom;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 应用配置服务AIDL定义
 *
 */
public interface IAppConfigService extends IInterface {
    /**
     * 应用获取配置信息
     *
     * @param appPkg 应用包名
     */
    public String getConfig(String appPkg) throws RemoteException;


    /**
     * 注册回调
     */
    public void registerCallback(ProxyCallback callback) throws RemoteException;

    /**
     * 查询配置信息
     *
     * @param appPkg 应用包名
     */
    public String queryConfig(
            String appPkg) throws RemoteException;
}
