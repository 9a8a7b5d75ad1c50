package unnamed;

import com.telvilix.mhsdk.conf.Conference;

import org.linphone.core.LinphoneCall;

/**
 * Told about the calls of conferences so it can keep their call log: the session the call belongs
 * to, the call's id (the conference's uid) and the call itself, which may be null.
 */
public interface CallListener {
    /**
     * Why the call ended, read from the call; null when it did not end in error.
     */
    Conference.CallEndReason getEndReason(LinphoneCall call);

    void onCallEnded(Node session, long callId, LinphoneCall call, Conference.CallEndReason reason);

    void onCallUpdated(Node session, long callId, LinphoneCall call);

    /**
     * The call no longer belongs to the session; its log entry goes.
     */
    void onCallDiscarded(Node session, long callId, LinphoneCall call);
}
