/*
 * Client side of IAppConfigService over Binder. Each method writes AppConfigServiceStub.DESCRIPTOR
 * as the interface token, then its argument, makes a blocking transaction with the matching code,
 * rethrows any exception the service reported, and reads the result. The argument order must match
 * what AppConfigServiceStub.onTransact reads for the same code.
 */
package com.obvivex.seccom;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** AppConfigServiceStub的远程代理对象，供本地Client使用 */
class AppConfigServiceProxy implements IAppConfigService {
    /**
     * The service's binder; asBinder hands back this same object.
     */
    private IBinder remote;

    AppConfigServiceProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public String getConfig(String appPkg) throws RemoteException {
        // Both parcels come from the pool and go back in the finally block, even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(AppConfigServiceStub.DESCRIPTOR);
            data.writeString(appPkg);

            remote.transact(AppConfigServiceStub.TRANSACTION_getConfig, data, reply, 0);

            reply.readException();

            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerCallback(ProxyCallback cb) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(AppConfigServiceStub.DESCRIPTOR);
            // A null callback is written as a null binder instead of failing.
            data.writeStrongBinder(cb != null? cb.asBinder() : null);

            remote.transact(AppConfigServiceStub.TRANSACTION_registerCallback, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String queryConfig(String appPkg)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken(AppConfigServiceStub.DESCRIPTOR);
            data.writeString(appPkg);

            remote.transact(AppConfigServiceStub.TRANSACTION_queryConfig, data, reply, 0);

            reply.readException();

            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

}
