package org.linphone.core;

import android.graphics.Rect;
import android.os.SystemClock;

import java.util.HashMap;

/*
 * Stand-in for the SIP/media SDK's org.linphone.core.LinphoneCall: one call, its state (moved by
 * LinphoneCore on its worker thread), times (SystemClock.elapsedRealtime), params, error and call
 * log. Decoder windows are queued in TvDecoderParams and stored when the core runs them; nothing
 * is drawn.
 */
public class LinphoneCall {
    public enum State {
        IncomingReceived, OutgoingInit, Connected, StreamsRunning, Pausing, Paused, Resuming, Error, CallEnd, CallReleased
    }

    final boolean incoming;
    final LinphoneAddress remoteAddress;
    /** The replacement server's id of this call; null until the server answers the invite. */
    volatile String callId;
    volatile State state;
    volatile LinphoneCallParams params;
    volatile ErrorInfo errorInfo = new ErrorInfo(0, null);
    final LinphoneCallLog callLog = new LinphoneCallLog();
    volatile long alertTime;
    volatile long connectedTime;
    volatile long endTime;
    private volatile long hangupTime;
    private boolean multistream;
    private int videoSelectMask;
    private final HashMap<Integer, Rect> decoderWindows = new HashMap<>();

    LinphoneCall(boolean incoming, LinphoneAddress remoteAddress, LinphoneCallParams params) {
        this.incoming = incoming;
        this.remoteAddress = remoteAddress;
        this.params = params;
        this.alertTime = SystemClock.elapsedRealtime();
    }

    public State getState() {
        return state;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public LinphoneCallLog getCallLog() {
        return callLog;
    }

    /** Seconds since the call connected, up to its end; 0 if it never connected. */
    public int getDuration() {
        if (connectedTime == 0) {
            return 0;
        }
        long end = endTime != 0 ? endTime : SystemClock.elapsedRealtime();
        return (int) ((end - connectedTime) / 1000);
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return params.copy();
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public long getHangupTime() {
        return hangupTime;
    }

    public void setHangupTime(long time) {
        hangupTime = time;
    }

    public synchronized void enableMultistream(boolean enabled) {
        multistream = enabled;
    }

    public synchronized void setVideoSelectState(int mask, int flags) {
        videoSelectMask = mask;
    }

    /** Queued; LinphoneCore.iterate runs it through setDecoderWindow. */
    public void scheduleSetDecoderWindow(boolean isP2P, int label, int weight, Rect rect, int index) {
        TvDecoderParams.addRemoteDecoderParams(isP2P, label, weight, rect, index);
    }

    /** Queued; a negative member id undoes a still-queued set of this label for any member. */
    public void scheduleUnsetDecoderWin(boolean isP2P, int label) {
        TvDecoderParams.addRemoteDecoderParams(isP2P, label, 0, null, -1);
    }

    public synchronized void setDecoderWindow(boolean isP2P, int label, int weight, int x, int y, int width, int height, int memberId) {
        decoderWindows.put(label, new Rect(x, y, x + width, y + height));
    }

    public synchronized void unSetDecoderWin(boolean isP2P, int label) {
        decoderWindows.remove(label);
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + callId + ", " + (incoming ? "in" : "out") + ", " + remoteAddress + ", " + state + "]";
    }
}
