package org.linphone.core;

/*
 * Stand-in for the SIP/media SDK's org.linphone.core.LinphoneProxyConfig: one SIP account
 * (identity "sip:user@domain") and the proxy it registers with. The core registers it with the
 * replacement server; the user part of the identity is the account name there, and the proxy's
 * host is the server's host.
 */
public class LinphoneProxyConfig {
    final String identity;
    final String proxy;
    int expires = 3600;
    boolean registerEnabled;
    volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(String identity, String proxy, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.registerEnabled = registerEnabled;
    }

    /** Changes take effect at the next LinphoneCore.refreshRegisters. */
    public void edit() {
    }

    public void setExpires(int seconds) {
        expires = seconds;
    }

    public void enableRegister(boolean enabled) {
        registerEnabled = enabled;
    }

    public void done() {
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    @Override
    public String toString() {
        return identity + " via " + proxy + " " + state;
    }
}
