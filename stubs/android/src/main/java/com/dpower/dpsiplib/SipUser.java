/*
 * Stand-in for the intercom SDK's com.dpower.dpsiplib.SipUser: one party of a call.
 */
package com.dpower.dpsiplib;

public class SipUser {
    private final String userName;
    private final String realm;
    private final int type;

    public SipUser(String userName, String realm, int type) {
        this.userName = userName;
        this.realm = realm;
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return userName + "@" + realm + " (" + type + ")";
    }
}
