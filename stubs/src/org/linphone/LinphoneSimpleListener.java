package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/*
 * Stand-in for the SIP/media SDK's org.linphone.LinphoneSimpleListener: the listener kinds that
 * LinphoneManager.addListener takes; the core calls them on its worker thread.
 */
public interface LinphoneSimpleListener {
    interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
        void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
    }

    interface LinphoneOnRegistrationStateChangedListener extends LinphoneSimpleListener {
        void onRegistrationStateChanged(LinphoneCore.RegistrationState state);
    }
}
