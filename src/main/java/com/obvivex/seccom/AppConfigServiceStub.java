/*
 * Service side of IAppConfigService over Binder. A subclass supplies getConfig, queryConfig and
 * registerCallback, and onTransact unpacks each incoming transaction code into one of those calls
 * and writes the reply. asInterface turns a received binder into the interface: the local
 * implementation when the binder is in the same process, an AppConfigServiceProxy otherwise.
 */
package com.obvivex.seccom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** AppConfigService的stub */
public abstract class AppConfigServiceStub extends Binder implements IAppConfigService {
    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION: getConfig, then queryConfig, then
     * registerCallback. The proxy uses the same constants, so reordering them changes the wire
     * protocol.
     */
    static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_queryConfig = TRANSACTION_getConfig + 1;
    static final int TRANSACTION_registerCallback = TRANSACTION_queryConfig + 1;

    /**
     * The proxy writes this as the interface token and enforceInterface checks it, so both ends
     * must use the identical string.
     */
    static final String DESCRIPTOR = "com.nq.enterprise.sdk.aidl.IAppConfigService";

    /** 将IBinder转换为接口对象，本地对象直接返回，否则返回远程代理 */
    public static IAppConfigService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && iinterface instanceof IAppConfigService) {
                return (IAppConfigService)iinterface;
            } else {
                return new AppConfigServiceProxy(binder);
            }
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Each case checks the interface token first, and enforceInterface throws
        // SecurityException if the caller wrote a different descriptor. Unknown codes fall through
        // to Binder's default handling.
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getConfig:
                data.enforceInterface(DESCRIPTOR);
                String result = this.getConfig(data.readString());

                reply.writeNoException();
                reply.writeString(result);

                return true;
            case TRANSACTION_queryConfig:
                data.enforceInterface(DESCRIPTOR);
                String queryResult = this.queryConfig(data.readString());

                reply.writeNoException();
                reply.writeString(queryResult);

                return true;
            case TRANSACTION_registerCallback:
                data.enforceInterface(DESCRIPTOR);
                this.registerCallback(ProxyCallbackStub.asInterface(data.readStrongBinder()));

                reply.writeNoException();

                return true;
        }

        return super.onTransact(code, data, reply, flags);
    }
}
