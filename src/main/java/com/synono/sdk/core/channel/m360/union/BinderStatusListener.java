/*
 * Defines a two-call Binder interface under its DESCRIPTOR string: onBinderStatus carries an
 * IdentifierCallback binder and onError carries nothing. StatusListenerStub is the receiving side
 * and turns incoming transactions 1 and 2 into calls on the subclass. StatusListenerProxy is the
 * sending side and packs each call into a Parcel sent through the remote IBinder. asInterface
 * picks between them: a same-process object is used directly, and anything else is wrapped in a
 * proxy.
 */
package com.synono.sdk.core.channel.m360.union;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BinderStatusListener extends IInterface {
    void onBinderStatus(IdentifierCallback identifierCallback) throws RemoteException;

    void onError() throws RemoteException;

    abstract class StatusListenerStub extends Binder implements BinderStatusListener {
        /**
         * Both sides must use the same string, because the proxy writes it as the interface token
         * and the stub's enforceInterface rejects a mismatch.
         */
        public static final String DESCRIPTOR = "com.asus.msa.sdid.IDIDBinderStatusListener";
        public static final int TRANSACTION_onBinderStatus = 1;
        public static final int TRANSACTION_onError = 2;

        public StatusListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local object of this type is returned as is, so its
         * calls skip Parcel marshalling.
         */
        public static BinderStatusListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof BinderStatusListener)) {
                // Reached when the binder lives in another process or its local interface is some
                // other type.
                return new StatusListenerProxy(iBinder);
            }
            return (BinderStatusListener) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the descriptor query. It is answered without
            // enforceInterface and without an exception header.
            if (code != INTERFACE_TRANSACTION) {
                if (code != TRANSACTION_onBinderStatus) {
                    if (code != TRANSACTION_onError) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    // Checks the token the proxy wrote before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    onError();
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    onBinderStatus(IdentifierCallback.Stub.asInterface(data.readStrongBinder()));
                }
                // This is the success header that the proxy's readException expects before it
                // returns normally.
                reply.writeNoException();
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        public static class StatusListenerProxy implements BinderStatusListener {
            public IBinder remote;

            public StatusListenerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override // com.synono.sdk.core.channel.m360.union.BinderStatusListener
            public void onBinderStatus(IdentifierCallback identifierCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(identifierCallback != null ? identifierCallback.asBinder() : null);
                    // Flags 0 makes the call synchronous, so transact blocks until the stub has
                    // written its reply.
                    this.remote.transact(TRANSACTION_onBinderStatus, data, reply, 0);
                    // Rethrows on this side any exception the remote onBinderStatus reported in
                    // the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.synono.sdk.core.channel.m360.union.BinderStatusListener
            public void onError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
