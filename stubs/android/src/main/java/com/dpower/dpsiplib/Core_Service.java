/*
 * Stand-in for the intercom SDK's AIDL interface com.dpower.dpsiplib.Core_Service: the SIP account,
 * the door monitor and the video parameters, served by CoreService ("impl_sip").
 */
package com.dpower.dpsiplib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface Core_Service extends IInterface {

    void registerCallback(SipCallback callback) throws RemoteException;

    void unregisterCallback(SipCallback callback) throws RemoteException;

    void login(String account, String server) throws RemoteException;

    void logout() throws RemoteException;

    void openDoor(String door, String position) throws RemoteException;

    void setVideoParams(String json) throws RemoteException;

    boolean isLoginPending() throws RemoteException;

    boolean isLogoutPending() throws RemoteException;

    /**
     * Unlike a generated AIDL Stub, this one has no onTransact and no Proxy, so calls from another
     * process never reach these methods.
     */
    abstract class Stub extends Binder implements Core_Service {
        private static final String DESCRIPTOR = "com.dpower.dpsiplib.Core_Service";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static Core_Service asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof Core_Service ? (Core_Service) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
