/*
 * Binder interface for seven callbacks, each declared to throw RemoteException because the call
 * may cross processes. ProxyCallbackStub maps each one to a transaction code in declaration order.
 */
package com.obvivex.seccom;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * EMM 应用回调接口(跨进程), 由 ProxyCallbackStub 实现.
 */
public interface ProxyCallback extends IInterface {

    void onHostTokenReady(int status) throws RemoteException;

    /** status 错误码, msg 为 VerifyResult JSON */
    void onVerifyResult(int status, String msg) throws RemoteException;

    void onStatusChanged(String reason) throws RemoteException;

    void onBasicTokenReceived(int status, String basicToken) throws RemoteException;

    void onMessage(String message) throws RemoteException;

    void onError(String errorMsg) throws RemoteException;

    void onShareKeyReady(String certNO) throws RemoteException;
}
