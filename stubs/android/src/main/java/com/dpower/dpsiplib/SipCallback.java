/*
 * Stand-in for the intercom SDK's AIDL callback com.dpower.dpsiplib.SipCallback: the service reports
 * account states (onSipStatus) and call events (onSipEvent) through it. The stand-in service runs in
 * the app's process, so only the local binder exists.
 */
package com.dpower.dpsiplib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SipCallback extends IInterface {

    int getLocalPort() throws RemoteException;

    /** event 1004 call state (extend = state), 1005 capture (param = file), 1006 unlock (extend 1 = ok). */
    void onSipEvent(int event, int extend, String param) throws RemoteException;

    /** tag 2005 login start, 2006 login ok, 2007 login failed, 2008 logged out. */
    void onSipStatus(int tag, String message) throws RemoteException;

    abstract class Stub extends Binder implements SipCallback {
        private static final String DESCRIPTOR = "com.dpower.dpsiplib.SipCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SipCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof SipCallback ? (SipCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
