package org.linphone.core;

/*
 * Stand-in for the SIP/media SDK's org.linphone.core.LinphoneAddress: the other side of a call,
 * its display name and SIP user name.
 */
public class LinphoneAddress {
    private final String displayName;
    private final String userName;

    LinphoneAddress(String displayName, String userName) {
        this.displayName = displayName;
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "\"" + displayName + "\" <sip:" + userName + ">";
    }
}
