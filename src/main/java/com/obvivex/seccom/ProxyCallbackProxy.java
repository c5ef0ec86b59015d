/*
 * Client side of the ProxyCallback binder. Each interface method forwards to call(), which writes
 * its arguments into a Parcel headed by the stub's descriptor and runs a blocking transact. It
 * then rethrows any exception the other side put in the reply. The order of the writes here must
 * match the reads in ProxyCallbackStub.onTransact.
 */
package com.obvivex.seccom;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** ProxyCallbackStub的远程代理对象，供EMM端回调使用 */
class ProxyCallbackProxy implements ProxyCallback {
    private IBinder remote;

    ProxyCallbackProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Sends one call; args are an int and/or a String, written in parameter order. */
    private void call(int code, Integer status, String text, boolean hasText) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ProxyCallbackStub.DESCRIPTOR);
            // A null status means the method has no int argument. Writing nothing keeps the parcel
            // in step with the stub, which reads no int for those codes.
            if (status != null) {
                data.writeInt(status);
            }
            if (hasText) {
                data.writeString(text);
            }
            // Flags 0 makes a two-way call that blocks until the other side returns. readException
            // then rethrows an exception that side reported.
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onHostTokenReady(int status) throws RemoteException {
        call(ProxyCallbackStub.TRANSACTION_onHostTokenReady, status, null, false);
    }

    @Override
    public void onVerifyResult(int status, String msg) throws RemoteException {
        call(ProxyCallbackStub.TRANSACTION_onVerifyResult, status, msg, true);
    }

    @Override
    public void onStatusChanged(String reason) throws RemoteException {
        call(ProxyCallbackStub.TRANSACTION_onStatusChanged, null, reason, true);
    }

    @Override
    public void onBasicTokenReceived(int status, String basicToken) throws RemoteException {
        call(ProxyCallbackStub.TRANSACTION_onBasicTokenReceived, status, basicToken, true);
    }

    @Override
    public void onMessage(String message) throws RemoteException {
        call(ProxyCallbackStub.TRANSACTION_onMessage, null, message, true);
    }

    @Override
    public void onError(String errorMsg) throws RemoteException {
        call(ProxyCallbackStub.TRANSACTION_onError, null, errorMsg, true);
    }

    @Override
    public void onShareKeyReady(String certNO) throws RemoteException {
        call(ProxyCallbackStub.TRANSACTION_onShareKeyReady, null, certNO, true);
    }
}
