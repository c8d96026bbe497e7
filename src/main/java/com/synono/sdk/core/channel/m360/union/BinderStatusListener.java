package com.synono.sdk.core.channel.m360.union;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface whose descriptor must match the remote side exactly, or enforceInterface
 * rejects every call.
 */
public interface BinderStatusListener extends IInterface {
    void onBinderStatus(IdentifierCallback identifierCallback) throws RemoteException;

    void onError() throws RemoteException;

    /**
     * Local end of the listener: a remote caller's transactions are unpacked in onTransact and
     * passed to the two abstract methods.
     */
    abstract class StatusListenerStub extends Binder implements BinderStatusListener {
        public static final String DESCRIPTOR = "com.asus.msa.sdid.IDIDBinderStatusListener";
        public static final int TRANSACTION_onBinderStatus = 1;
        public static final int TRANSACTION_onError = 2;

        public StatusListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder from this process is used directly, while any
         * other binder is wrapped in a proxy that marshals calls.
         */
        public static BinderStatusListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof BinderStatusListener)) {
                return new StatusListenerProxy(iBinder);
            }
            return (BinderStatusListener) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, the descriptor query. It is answered
            // without enforceInterface and without an exception header.
            if (i != 1598968902) {
                if (i != 1) {
                    if (i != 2) {
                        // Unknown codes go to Binder's default handling, which leaves them
                        // unhandled.
                        return super.onTransact(i, parcel, parcel2, i2);
                    }
                    parcel.enforceInterface(DESCRIPTOR);
                    onError();
                } else {
                    parcel.enforceInterface(DESCRIPTOR);
                    // A null strong binder reaches onBinderStatus as null, because asInterface
                    // maps null to null.
                    onBinderStatus(IdentifierCallback.Stub.asInterface(parcel.readStrongBinder()));
                }
                // Written after the handler returns, so an exception thrown by the handler
                // propagates instead of being reported as success.
                parcel2.writeNoException();
                return true;
            }
            parcel2.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Remote-side wrapper. Each call blocks until the other process replies, because the flags
         * are 0 and the call is not one-way.
         */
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
                return "com.asus.msa.sdid.IDIDBinderStatusListener";
            }

            @Override // com.synono.sdk.core.channel.m360.union.BinderStatusListener
            public void onBinderStatus(IdentifierCallback identifierCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.asus.msa.sdid.IDIDBinderStatusListener");
                    // A null callback is sent as a null binder rather than failing here.
                    obtain.writeStrongBinder(identifierCallback != null ? identifierCallback.asBinder() : null);
                    this.remote.transact(1, obtain, obtain2, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    obtain2.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.synono.sdk.core.channel.m360.union.BinderStatusListener
            public void onError() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.asus.msa.sdid.IDIDBinderStatusListener");
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
