/*
 * Client side of IEmmProxyService over Binder. Each method writes EmmProxyServiceStub.DESCRIPTOR
 * as the interface token, then its arguments, makes a blocking transaction with the matching code,
 * and rethrows any exception the service wrote into the reply. None of these calls returns data;
 * each one passes a callback binder, such as a CallbackHandler, over which the service can call
 * back later.
 */
package com.obvivex.seccom;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** EmmProxyServiceStub的远程代理对象，供本地Client使用 */
class EmmProxyServiceProxy implements IEmmProxyService {
    /**
     * Binder of the remote service, returned unchanged by asBinder.
     */
    private IBinder remote;

    EmmProxyServiceProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void unregisterListener(ProxyCallback cb) throws RemoteException {
        // Parcels are taken from the pool and returned in finally, even when the transaction
        // throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(EmmProxyServiceStub.DESCRIPTOR);
            // A null callback is written as a null binder.
            data.writeStrongBinder(cb != null? cb.asBinder() : null);

            remote.transact(EmmProxyServiceStub.TRANSACTION_unregisterListener, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Arguments go in the order password, alias, fingerprint, callback binder, matching the three
     * readString calls and the readStrongBinder in EmmProxyServiceStub.onTransact. Swapping two
     * strings would not be detected, since all three are plain strings.
     */
    @Override
    public void registerFullListener(String appSecondPwd, String certificateAlias,
                                     String certFingerprint, ProxyCallback cb)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(EmmProxyServiceStub.DESCRIPTOR);

            data.writeString(appSecondPwd);
            data.writeString(certificateAlias);
            data.writeString(certFingerprint);
            data.writeStrongBinder(cb != null? cb.asBinder() : null);

            // Flags 0 makes this a two-way call, so the calling thread waits until the service has
            // replied.
            remote.transact(EmmProxyServiceStub.TRANSACTION_registerFullListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Writes the key string before the callback binder, the order in which the stub reads them
     * back.
     */
    @Override
    public void registerKeyListener(String secKey, ProxyCallback cb) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(EmmProxyServiceStub.DESCRIPTOR);

            data.writeString(secKey);
            data.writeStrongBinder(cb != null? cb.asBinder() : null);

            remote.transact(EmmProxyServiceStub.TRANSACTION_registerKeyListener, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerListener(ProxyCallback cb) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(EmmProxyServiceStub.DESCRIPTOR);
            data.writeStrongBinder(cb != null? cb.asBinder() : null);

            remote.transact(EmmProxyServiceStub.TRANSACTION_registerListener, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
