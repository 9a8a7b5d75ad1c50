/*
 * Adjusts the linphone core when a call changes state: on an incoming call it turns on multistream
 * for that call and sets the preferred and stream video sizes. When a call ends, fails or is
 * released and no calls remain, it stamps that call's hangup time once. The single instance is
 * built when the class loads, and its constructor registers it both as a call-state listener and
 * on the manager's event bus, so both registrations happen at class initialization.
 */
package cn.com.dormetra;

import android.os.SystemClock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import unnamed.Logger;

public final class CallStateMonitor implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
    /**
     * Built eagerly at class load, and building it is what registers the listeners, so
     * registration happens once per class loader.
     */
    private static CallStateMonitor instance = new CallStateMonitor();

    static CallStateMonitor getInstance() {
        return instance;
    }

    private CallStateMonitor() {
        LinphoneManager.addListener(this);
        LinphoneManager.getEventBus().register(this);
    }

    /**
     * The library-init event is received but nothing is done with it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(LinphoneManager.Event_initLibLinphone event_initLibLinphone) {
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public final void onEvent(LinphoneService.Event_serviceCreated event_serviceCreated) {
        Logger.debug();
    }

    @Override
    public final void onCallStateChanged(LinphoneCall linphoneCall, LinphoneCall.State state, String message) {
        LinphoneCore lc = LinphoneManager.getLc();
        // With no core, a state change is ignored entirely.
        if (lc != null) {
            if (state == LinphoneCall.State.IncomingReceived) {
                linphoneCall.enableMultistream(true);

                lc.setPreferredVideoSizeByName("VGA");
                lc.setStreamVideoSize(0L, "QCIF");
            } else if (state == LinphoneCall.State.CallEnd
                    || state == LinphoneCall.State.Error
                    || state == LinphoneCall.State.CallReleased) {
                // record the hangup time once, when the last call is gone
                if (lc.getCallsNb() <= 0 && linphoneCall.getHangupTime() <= 0) {
                    // The getHangupTime() <= 0 check keeps the first stamp when CallEnd, Error and
                    // CallReleased all arrive for the same call; elapsedRealtime counts
                    // milliseconds since boot, including sleep.
                    linphoneCall.setHangupTime(SystemClock.elapsedRealtime());
                }
            }
        }
    }
}
