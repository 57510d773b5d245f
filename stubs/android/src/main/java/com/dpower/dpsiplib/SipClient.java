/*
 * Stand-in for the intercom SDK's com.dpower.dpsiplib.SipClient: the SIP account and the one call at
 * a time. There is no SIP server or door station here: each request is answered at once, and the
 * matching state is reported to the callbacks registered with CoreService (status 2005-2008, event
 * 1004 call state, 1006 unlock result). A door station's call arrives through
 * CoreService.ACTION_INCOMING_CALL.
 */
package com.dpower.dpsiplib;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipClient {
    public static final int STATUS_LOGIN_START = 2005;
    public static final int STATUS_LOGIN_SUCCESS = 2006;
    public static final int STATUS_LOGIN_FAIL = 2007;
    public static final int STATUS_LOGOUT = 2008;
    public static final int EVENT_CALL_STATE = 1004;
    public static final int EVENT_UNLOCK_RESULT = 1006;
    public static final int CALL_RING_OUT = 2009;
    public static final int CALL_RING_IN = 2010;
    public static final int CALL_READY = 2011;
    public static final int CALL_OFFLINE = 2014;

    private static final SipClient INSTANCE = new SipClient();

    private final List<SipCallback> callbacks = new CopyOnWriteArrayList<>();
    /** The logged-in account and its server; null while logged out. */
    private String account;
    private String server;
    /** The other end of the current call, or null. */
    private SipUser remoteUser;
    private int incomingCallId = -1;
    private int lastCallId = 0;
    private boolean connected;

    public static SipClient getInstance() {
        return INSTANCE;
    }

    void addCallback(SipCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(SipCallback callback) {
        callbacks.remove(callback);
    }

    synchronized void login(String account, String server) {
        reportStatus(STATUS_LOGIN_START, account);
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(server)) {
            this.account = null;
            reportStatus(STATUS_LOGIN_FAIL, "account or server is empty");
            return;
        }
        this.account = account;
        this.server = server;
        reportStatus(STATUS_LOGIN_SUCCESS, account);
    }

    synchronized void logout() {
        hangUp();
        account = null;
        reportStatus(STATUS_LOGOUT, null);
    }

    /**
     * A door station calls the logged-in account. Returns the call id, or -1 when the account is
     * logged out or already in a call.
     */
    synchronized int ringIn(String remoteUserName) {
        if (account == null || remoteUser != null || TextUtils.isEmpty(remoteUserName)) {
            return -1;
        }
        remoteUser = new SipUser(remoteUserName, server, 1);
        incomingCallId = ++lastCallId;
        return incomingCallId;
    }

    public synchronized boolean hasIncomingCall() {
        return incomingCallId != -1;
    }

    public synchronized boolean isCallConnected() {
        return connected;
    }

    public synchronized int getIncomingCallId() {
        return incomingCallId;
    }

    /** Tells the screens that the incoming call callId is ringing. */
    public synchronized void sendRinging(int callId) {
        if (callId != -1 && callId == incomingCallId) {
            reportEvent(EVENT_CALL_STATE, CALL_RING_IN, remoteUser.getUserName());
        }
    }

    /** Calls config.remoteUser: it rings, then the door station picks up (offline when logged out). */
    public synchronized void makeCall(CallConfig config) {
        hangUp();
        remoteUser = config.remoteUser;
        String name = remoteUser == null ? null : remoteUser.getUserName();
        reportEvent(EVENT_CALL_STATE, CALL_RING_OUT, name);
        if (account == null || TextUtils.isEmpty(name)) {
            remoteUser = null;
            reportEvent(EVENT_CALL_STATE, CALL_OFFLINE, name);
            return;
        }
        connected = true;
        reportEvent(EVENT_CALL_STATE, CALL_READY, name);
    }

    /** Answers the ringing call; false when none rings. */
    public synchronized boolean answer(CallConfig config) {
        if (incomingCallId == -1) {
            return false;
        }
        incomingCallId = -1;
        connected = true;
        reportEvent(EVENT_CALL_STATE, CALL_READY, remoteUser.getUserName());
        return true;
    }

    public synchronized void hangUp() {
        incomingCallId = -1;
        connected = false;
        remoteUser = null;
    }

    /** Asks the door station of the current call to open; the result comes as event 1006. */
    public synchronized void unlock(String remoteUserName) {
        boolean ok = remoteUser != null && remoteUser.getUserName().equals(remoteUserName);
        reportEvent(EVENT_UNLOCK_RESULT, ok ? 1 : 0, remoteUserName);
    }

    /** Reports reach the callbacks on the main thread, after the request returns, as from a network. */
    private void reportStatus(final int tag, final String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SipCallback callback : callbacks) {
                try {
                    callback.onSipStatus(tag, message);
                } catch (RemoteException e) {
                    callbacks.remove(callback);
                }
            }
        });
    }

    private void reportEvent(final int event, final int extend, final String param) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SipCallback callback : callbacks) {
                try {
                    callback.onSipEvent(event, extend, param);
                } catch (RemoteException e) {
                    callbacks.remove(callback);
                }
            }
        });
    }
}
