package com.synono.sdk.core.channel.m360.union;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface that BinderStatusListener.onBinderStatus receives from the identifier service.
 */
public interface IdentifierCallback extends IInterface {

    /**
     * Local end of the callback.
     */
    abstract class Stub extends Binder implements IdentifierCallback {
        /**
         * Both ends must use the same descriptor, or asInterface always builds a Proxy.
         */
        public static final String DESCRIPTOR = "com.synono.sdk.core.channel.m360.union.IdentifierCallback";

        public Stub() {
            // Attaching lets queryLocalInterface return this object in the same process, so
            // asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object for a binder of this process, else a
         * proxy.
         */
        public static IdentifierCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IdentifierCallback) {
                return (IdentifierCallback) queryLocalInterface;
            }
            // A binder from another process is wrapped in a Proxy.
            return new Proxy(iBinder);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Remote end of the callback.
         */
        public static class Proxy implements IdentifierCallback {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
