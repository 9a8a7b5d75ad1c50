package org.linphone.core;

/*
 * Stand-in for the SIP/media SDK's org.linphone.core.LinphoneCallLog: how a call ended, set by
 * the core when the call ends.
 */
public class LinphoneCallLog {
    public enum CallStatus {
        Success, Aborted, Missed, Declined
    }

    CallStatus status;

    public CallStatus getStatus() {
        return status;
    }
}
