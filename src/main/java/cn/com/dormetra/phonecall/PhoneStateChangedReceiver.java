/*
 * Pauses the active conference call when a phone call rings and resumes it once the phone is idle
 * again. The paused call is kept in a static field between broadcasts. States other than ringing
 * and idle, such as off-hook, leave it paused.
 */
package cn.com.dormetra.phonecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;

import unnamed.Logger;
import unnamed.ServiceHolder;
import com.telvilix.mhsdk.conf.ConferenceManager2;

public class PhoneStateChangedReceiver extends BroadcastReceiver {

    private static LinphoneCall pausedCall = null;

    ConferenceManager2 conference = ServiceHolder.getInstance().getSettingsStore();


    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = manager.getCallState();
        if (TelephonyManager.CALL_STATE_RINGING == state) {
            // A call is paused only when none is already held, and if the pause fails the call is
            // terminated rather than left running.
            if (conference.getCurrentConference() != null && pausedCall == null) {
                pausedCall = LinphoneManager.getLc2().getCurrentCall();
                boolean success = LinphoneManager.getLc2().pauseCall(pausedCall);
                Logger.info("暂停会议", success);
                if (!success) {
                    LinphoneManager.getLc2().terminateCall(pausedCall);
                    pausedCall = null;
                }
            }
        } else if (TelephonyManager.CALL_STATE_IDLE == state) {
            if (pausedCall != null) {
                LinphoneCall[] calls = LinphoneManager.getLc2().getCalls();
                Logger.info((Object[]) calls);
                // Resumes only if the call still exists and ends it when resuming fails; the
                // stored call is cleared in every case.
                if (Arrays.asList(calls).contains(pausedCall)) {
                    boolean success = LinphoneManager.getLc2().resumeCall(pausedCall);
                    Logger.info("恢复会议", success);
                    if (!success) {
                        LinphoneManager.getLc2().terminateCall(pausedCall);
                    }
                }
                pausedCall = null;
            }
        }
    }
}
