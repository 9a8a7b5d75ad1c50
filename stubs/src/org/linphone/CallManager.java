package org.linphone;

import org.linphone.core.LinphoneCore;

/*
 * Stand-in for the SIP/media SDK's org.linphone.CallManager: renews the current call after a
 * change of camera.
 */
public class CallManager {
    private static final CallManager instance = new CallManager();

    public static CallManager getInstance() {
        return instance;
    }

    public void updateCall() {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            lc.updateCall(lc.getCurrentCall(), null);
        }
    }
}
