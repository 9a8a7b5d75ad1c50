/*
 * Turns the end of a SIP call into a conference end reason and passes call lifecycle events on to
 * the call log. getEndReason reads the call's error info and maps its protocol code to a reason,
 * refining 480 by the detail text. When that yields only OTHER, it falls back to the call log
 * status. Each callback ignores a null session, casts it to CallItem and hands its session to
 * ChatMessage, which starts or ends the matching call message; a discarded call is also flagged
 * and written to the database.
 */
package cn.com.dormetra.phonecall;

import org.linphone.core.ErrorInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;

import unnamed.CallListener;
import unnamed.Node;
import com.telvilix.mhsdk.conf.Conference.CallEndReason;

public final class CallEventHandler implements CallListener {

    @Override
    public final CallEndReason getEndReason(LinphoneCall lcall) {
        // Local holder for the SIP codes; because they are compile-time constants they can serve
        // as case labels.
        class Const {
            private final static int SIP_SUCCESS = 200;
            private final static int SIP_BUSY = 486;
            private final static int SIP_DECLINE = 603;
            private final static int SIP_REQUEST_TERMINATED = 487;
            private final static int SIP_TEMPORARILY_UNAVAILABLE = 480;
            private final static int SIP_NETWORK_DOWN = 503;
        }
        ErrorInfo errorInfo = lcall.getErrorInfo();
        String errstr = errorInfo.getDetails();
        // Null details become empty, so the contains checks under 480 need no null test.
        if (errstr == null) {
            errstr = "";
        }
        int id = errorInfo.getProtocolCode();
        CallEndReason result = CallEndReason.OTHER;

        switch (id) {
            case Const.SIP_BUSY:
                result = CallEndReason.CALLEE_BUSY;
                break;

            case Const.SIP_REQUEST_TERMINATED:
                result = CallEndReason.CALLER_CANCEL;
                break;

            case Const.SIP_DECLINE:
                result = CallEndReason.CALLEE_REJECT;
                break;

            case Const.SIP_TEMPORARILY_UNAVAILABLE:
                // Detail text picks the reason, checked in this order. For example, 480 with
                // details holding NO_USER_RESPONSE gives CALLEE_NOT_REACHABLE, and unmatched text
                // stays OTHER so the log status below can refine it.
                if (errstr.contains("NORMAL_CLEARING") || errstr.contains("NO_ANSWER")) {
                    result = CallEndReason.CALLEE_NO_ANSWER;
                } else if (errstr.contains("NO_USER_RESPONSE")) {
                    result = CallEndReason.CALLEE_NOT_REACHABLE;
                } else {
                    result = CallEndReason.OTHER;
                }
                break;

            case Const.SIP_NETWORK_DOWN:
                result = CallEndReason.NETWORK;
                break;

            default:
                // Any 2xx code means the call did not fail, so null is returned as no end reason;
                // for example, code 0 lies outside the range and becomes OTHER.
                if (Const.SIP_SUCCESS <= id && id <= 299) {
                    result = null;
                } else {
                    result = CallEndReason.OTHER;
                }
                break;
        }

        // Only an OTHER result consults the call log. For example, code 0 with log status Missed
        // ends as CALLEE_NO_ANSWER, and Success turns it into null; any other status leaves OTHER.
        if (result == CallEndReason.OTHER) {
            LinphoneCallLog.CallStatus status = lcall.getCallLog().getStatus();
            if (status == LinphoneCallLog.CallStatus.Aborted) {
                result = CallEndReason.CALLER_CANCEL;
            } else if (status == LinphoneCallLog.CallStatus.Declined) {
                result = CallEndReason.CALLER_CANCEL;
            } else if (status == LinphoneCallLog.CallStatus.Missed) {
                result = CallEndReason.CALLEE_NO_ANSWER;
            } else if (status == LinphoneCallLog.CallStatus.Success) {
                result = null;
            }
        }

        return result;
    }

    @Override
    public final void onCallEnded(Node session, long internalCallId, LinphoneCall lcall, CallEndReason err) {
        if (session != null) {
            ChatMessage.endCall(((CallItem) session).getSession(), internalCallId, lcall, err);
        }
    }

    @Override
    public final void onCallUpdated(Node session, long internalCallId, LinphoneCall lcall) {
        if (session != null) {
            ChatMessage.startCall(((CallItem) session).getSession(), internalCallId, lcall);
        }
    }

    @Override
    public final void onCallDiscarded(Node session, long internalCallId, LinphoneCall lcall) {
        if (session != null) {
            // The log entry is created or fetched first so it can be marked discarded before being
            // stored.
            ChatMessage msg = ChatMessage.endCall(((CallItem) session).getSession(), internalCallId, lcall, null);
            ((ChatMessage.CallContent) msg.getContent()).toConference();
            PhoneCallDatabase.getInstance().updateChatLog(msg);
        }
    }
}
