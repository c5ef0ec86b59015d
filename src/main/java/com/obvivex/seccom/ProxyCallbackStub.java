/*
 * Receiving side of the ProxyCallback binder. asInterface returns a local ProxyCallback when the
 * binder supplies one, and otherwise wraps the binder in ProxyCallbackProxy. onTransact checks the
 * descriptor, unpacks the arguments for each code and calls the matching abstract method.
 * Subclasses implement only the seven callbacks.
 */
package com.obvivex.seccom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** ProxyCallback的stub */
public abstract class ProxyCallbackStub extends Binder implements ProxyCallback {
    /** Codes follow the order of ProxyCallback; ProxyCallbackProxy uses the same ones. */
    static final int TRANSACTION_onHostTokenReady = IBinder.FIRST_CALL_TRANSACTION;
    /**
     * Each code is one above the previous, so reordering these lines changes the wire codes that
     * both sides must agree on.
     */
    static final int TRANSACTION_onVerifyResult = TRANSACTION_onHostTokenReady + 1;
    static final int TRANSACTION_onStatusChanged = TRANSACTION_onVerifyResult + 1;
    static final int TRANSACTION_onBasicTokenReceived = TRANSACTION_onStatusChanged + 1;
    static final int TRANSACTION_onMessage = TRANSACTION_onBasicTokenReceived + 1;
    static final int TRANSACTION_onError = TRANSACTION_onMessage + 1;
    static final int TRANSACTION_onShareKeyReady = TRANSACTION_onError + 1;

    /**
     * The proxy writes this as the interface token and enforceInterface checks it here; both ends
     * must use exactly this string.
     */
    static final String DESCRIPTOR = "com.nq.sdk.IProxyCallback";

    /** 将IBinder转换为接口对象，本地对象直接返回，否则返回远程代理 */
    public static ProxyCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
        // When the binder returns a local ProxyCallback for this descriptor, calls go to it
        // directly without parceling.
        if (iinterface != null && iinterface instanceof ProxyCallback) {
            return (ProxyCallback) iinterface;
        }
        return new ProxyCallbackProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with the
            // descriptor alone and no exception header.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onHostTokenReady:
                data.enforceInterface(DESCRIPTOR);
                this.onHostTokenReady(data.readInt());
                break;
            case TRANSACTION_onVerifyResult:
                data.enforceInterface(DESCRIPTOR);
                this.onVerifyResult(data.readInt(), data.readString());
                break;
            case TRANSACTION_onStatusChanged:
                data.enforceInterface(DESCRIPTOR);
                this.onStatusChanged(data.readString());
                break;
            case TRANSACTION_onBasicTokenReceived:
                data.enforceInterface(DESCRIPTOR);
                this.onBasicTokenReceived(data.readInt(), data.readString());
                break;
            case TRANSACTION_onMessage:
                data.enforceInterface(DESCRIPTOR);
                this.onMessage(data.readString());
                break;
            case TRANSACTION_onError:
                data.enforceInterface(DESCRIPTOR);
                this.onError(data.readString());
                break;
            case TRANSACTION_onShareKeyReady:
                data.enforceInterface(DESCRIPTOR);
                this.onShareKeyReady(data.readString());
                break;
            default:
                // Codes not listed here fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
        // Written only after a callback returns normally, so the proxy's readException sees
        // success.
        reply.writeNoException();
        return true;
    }
}
