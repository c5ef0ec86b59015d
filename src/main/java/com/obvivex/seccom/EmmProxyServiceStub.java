/*
 * Service side of IEmmProxyService over Binder. A subclass implements the four listener methods,
 * and onTransact decodes each incoming transaction code, checks the interface token and calls the
 * matching method. Arguments are read in the order the proxy wrote them. asInterface gives a
 * client the in-process implementation when there is one, and an EmmProxyServiceProxy around the
 * binder otherwise.
 */
package com.obvivex.seccom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** EmmProxyService的stub */
public abstract class EmmProxyServiceStub extends Binder implements IEmmProxyService {
    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION in the order registerFullListener,
     * unregisterListener, registerKeyListener, registerListener. This differs from the declaration
     * order in the interface; only these constants, shared with the proxy, fix the protocol.
     */
    static final int TRANSACTION_registerFullListener = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_unregisterListener = TRANSACTION_registerFullListener + 1;
    static final int TRANSACTION_registerKeyListener = TRANSACTION_unregisterListener + 1;
    static final int TRANSACTION_registerListener = TRANSACTION_registerKeyListener + 1;

    /**
     * Must equal the token the proxy writes; enforceInterface rejects any transaction whose token
     * differs.
     */
    static final String DESCRIPTOR = "com.nq.sdk.IEmmProxyService";

    /** 将IBinder转换为接口对象，本地对象直接返回，否则返回远程代理 */
    public static IEmmProxyService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && iinterface instanceof IEmmProxyService) {
                return (IEmmProxyService)iinterface;
            } else {
                return new EmmProxyServiceProxy(binder);
            }
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_unregisterListener:
                data.enforceInterface(DESCRIPTOR);
                // Callback binders read from the parcel are wrapped by
                // ProxyCallbackStub.asInterface before the implementation sees them.
                this.unregisterListener(ProxyCallbackStub.asInterface(data.readStrongBinder()));

                reply.writeNoException();

                return true;
            case TRANSACTION_registerFullListener:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the three strings are read in the
                // order written: password, alias, fingerprint, then the callback binder.
                this.registerFullListener(data.readString(), data.readString(), data.readString(),
                            ProxyCallbackStub.asInterface(data.readStrongBinder()));

                reply.writeNoException();

                return true;
            case TRANSACTION_registerKeyListener:
                data.enforceInterface(DESCRIPTOR);
                this.registerKeyListener(data.readString(), ProxyCallbackStub.asInterface(data.readStrongBinder()));

                reply.writeNoException();

                return true;
            case TRANSACTION_registerListener:
                data.enforceInterface(DESCRIPTOR);
                this.registerListener(ProxyCallbackStub.asInterface(data.readStrongBinder()));

                reply.writeNoException();

                return true;
        }

        // Codes not handled above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
