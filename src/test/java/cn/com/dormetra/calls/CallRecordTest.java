package cn.com.dormetra.calls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.PhoneStateChangedReceiver;
import cn.com.dormetra.ui.activity.MxControlTranslucentActivity;
import cn.com.dormetra.ui.activity.NetworkInfoActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * During a call, a ringing phone pauses it and idle resumes it, and the network screen
 * shows the loss the media reports; hung up, the call leaves its record in the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRecordTest {

    @Test
    public void phoneRingPausesTheCallLossShowsAndTheRecordStaysInTheChat() throws Exception {
        StubServer server = StubServer.start();
        ConfModule confs = server.module(ConfModule.class);
        Users.User li = Logins.account(server, "13800000542", "李四");
        AppDriver app = new AppDriver();
        Users.User me = Calls.login(app, server, "13800000541", "张三", li);
        Calls.openChat(app, server, li, me);
        Calls.pauseFrames();
        app.click(R.id.record_lock_left);
        app.await(() -> confs.conferenceOf(li.id) != null, 10000);
        String id = confs.conferenceOf(li.id);
        app.await(() -> Calls.conferenceScreen(app) != null && confs.isInConference(id, me.id), 15000);
        Calls.dialIn(app, confs, id, li);
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();

        // a phone call rings: the conference call pauses; the phone is idle again: it resumes
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        app.await(() -> call.getState() == LinphoneCall.State.Pausing, 10000);
        // the phone state broadcast comes again while it rings (once with the number, once without)
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        app.await(() -> call.getState() == LinphoneCall.State.StreamsRunning, 10000);

        // the media reports 2.5% loss of the sent audio; the network screen shows it
        LinphoneManager.getEventBus().post(new LinphoneManager.MessageEventQosNotify(1, 0, 0, 0, 0, 25));
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_remote_control_box);
        assertTrue(app.top() instanceof MxControlTranslucentActivity);
        app.click(R.id.btn_set_layout_new);
        app.await(() -> app.top() instanceof NetworkInfoActivity, 10000);
        app.await(() -> app.texts().contains("2.5%"), 10000);
        app.top().finish();
        app.await(() -> app.top() instanceof SessionActivity, 10000);

        // hung up: the 1:1 conference ends and the chat keeps the call's record
        app.click(R.id.chk_minimize_cc_button);
        app.click(R.id.chk_quit_channel);
        app.await(() -> Calls.conferenceScreen(app) == null && confs.memberUids(id) == null, 15000);
        assertNull(LinphoneManager.getLc().getCurrentCall());
        app.await(() -> app.texts().stream().anyMatch(t -> t.startsWith("[视频呼叫]呼叫结束")), 10000);
        assertFalse(confs.isInConference(id, li.id));
    }

    /**
     * The phone's state changes: the system hands the broadcast to the receivers the manifest
     * declares for it, each a new instance (as Android makes one per broadcast).
     */
    private static void phoneState(int state) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertTrue(receivers.stream().anyMatch(r -> PhoneStateChangedReceiver.class.getName().equals(r.activityInfo.name)));
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(context, intent);
        }
    }
}
