package org.linphone;

/*
 * Stand-in for the SIP/media SDK's org.linphone.LinphonePreferences: the video call settings the
 * app sets, stored only (the stand-in has no media).
 */
public class LinphonePreferences {
    private static final LinphonePreferences instance = new LinphonePreferences();

    private boolean initiateVideoCall;
    private boolean automaticallyAcceptVideoRequests;

    public static LinphonePreferences instance() {
        return instance;
    }

    public synchronized void setInitiateVideoCall(boolean enabled) {
        initiateVideoCall = enabled;
    }

    public synchronized void setAutomaticallyAcceptVideoRequests(boolean enabled) {
        automaticallyAcceptVideoRequests = enabled;
    }
}
