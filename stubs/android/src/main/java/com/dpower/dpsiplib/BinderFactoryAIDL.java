/*
 * Stand-in for the intercom SDK's AIDL interface com.dpower.dpsiplib.BinderFactoryAIDL: CoreService's
 * binder, handing out its other binders by name ("impl_sip", "impl_activity").
 */
package com.dpower.dpsiplib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BinderFactoryAIDL extends IInterface {

    IBinder queryBinder(String name) throws RemoteException;

    abstract class Stub extends Binder implements BinderFactoryAIDL {
        private static final String DESCRIPTOR = "com.dpower.dpsiplib.BinderFactoryAIDL";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BinderFactoryAIDL asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here, unlike generated AIDL code, which wraps it in a
            // Proxy.
            return local instanceof BinderFactoryAIDL ? (BinderFactoryAIDL) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
