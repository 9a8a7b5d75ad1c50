/*
 * Drives the call screen for one chat session by wiring listeners into the schedule store, the
 * conference manager, the bound conference and a broadcast receiver, then turning their callbacks
 * into EventBus events. The constructor registers the schedule, membership and broadcast listeners
 * and sets the initial speaker route. bindConference attaches listeners to the conference returned
 * for this session, and enableProximity/disableProximity manage a proximity wake lock. release
 * undoes all of this and unregisters the receiver from the same activity. Speaker routing is
 * decided from proximity, the wired headset and Bluetooth.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.PowerManager;

import cn.com.dormetra.phonecall.BluetoothManager;
import cn.com.dormetra.phonecall.CallItem;
import cn.com.dormetra.phonecall.CallRecordProvider;
import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.fragment.ChatInputFragment;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.Conference.ConferenceEvent;
import com.telvilix.mhsdk.conf.ConferenceManager2;
import com.telvilix.mhsdk.conf.EncoderMember;

import java.util.HashMap;

import junit.framework.Assert;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.linphone.LinphoneManager;

final class CallControllerImpl implements CallController {
    private ChatSession session;
    private Activity activity;
    /**
     * The conference manager is obtained once, when the controller is built.
     */
    private ConferenceManager2 service = ServiceHolder.getInstance().getSettingsStore();
    private Conference conference;

    /**
     * A raw listener that casts the changed object to CallSchedule. It compares the account with
     * this session's group by reference, so only a change for that exact group object posts an
     * update.
     */
    NotifyDispatcher.ChangeListener<CallSchedule> sessionListener = new NotifyDispatcher.ChangeListener() {
        @Override
        public void onChanged(Object object, int type, Object[] args) {
            CallSchedule schedule = (CallSchedule) object;
            if (schedule.getAccount() == session.getGroup()) {
                EventBus.getDefault().post(new CallSessionUpdatedEvent());
            }
        }
    };

    /**
     * proximityNear is stored before routing. The speaker is on only when the device is far from
     * the face and no wired headset is in, so near=true always turns it off.
     */
    LinphoneManager.ProximityChangedListener proximityListener = new LinphoneManager.ProximityChangedListener() {
        @Override
        public void onProximityChanged(boolean proximity) {
            Logger.verbose(proximity);
            proximityNear = proximity;
            //靠近时关闭扬声器，远离且未插耳机时打开扬声器
            LinphoneManager.getLc().enableSpeaker(!proximityNear && !isWiredHeadsetConnected());
        }
    };
    /**
     * The last proximity reading; it stays false until the first callback.
     */
    private boolean proximityNear = false;
    /**
     * Set from the headset broadcast; only the receiver reads it.
     */
    private boolean headsetPlugged = false;
    /**
     * Non-null exactly while proximity handling is enabled, so it doubles as the on/off flag for
     * enableProximity and disableProximity.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Listens on the bound conference. Connect is ignored, disconnect posts
     * ConferenceDisconnectedEvent, and a session change posts SessionChangedEvent with this
     * controller.
     */
    private ConferenceListener conferenceListener = new KeyedReceiver<Conference>() {
        @Override
        public final void onPropertyChanged(Registrar registrar, PropertyKey key) {
            Conference source = (Conference)registrar;
            if (key == ConferenceEvent.CONFERENCE_CONNECTED) {
                // 连接成功时不处理
            } else if (key == ConferenceEvent.CONFERENCE_DISCONNECTED) {
                EventBus.getDefault().post(new ConferenceDisconnectedEvent(source));
            } else if (key == ConferenceEvent.SESSION_CHANGED) {
                EventBus.getDefault().post(new CallController.SessionChangedEvent(CallControllerImpl.this, source));
            }
        }

        @Override
        public final void onAdded(Registrar registrar, Object object) {

        }

        @Override
        public final void onRemoved(Registrar registrar, Object object) {

        }
    };

    /**
     * Acts only for group sessions, and only when the reported id equals the session name. A state
     * change passes the name on, while an error passes null as the message.
     */
    ConferenceManager2.ConferenceListener membershipListener = new ConferenceManager2.ListenerAdapter() {
        @Override
        public void onStateChanged(String wid, String name) {
            if (!session.isGroup()) {
                return;
            }

            if (session.getName().equals(wid)) {
                EventBus.getDefault().post(new SessionMessageEvent(wid, name));
            }
        }

        @Override
        public void onError(String wid) {
            if (!session.isGroup()) {
                return;
            }

            if (session.getName().equals(wid)) {
                EventBus.getDefault().post(new SessionMessageEvent(wid, null));
            }
        }
    };
    /**
     * Handles the two actions registered in the constructor. Any other action fails an assertion
     * only in test or internal-upgrade builds and is ignored otherwise.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String event = intent.getAction();
            switch (event) {
                case Intent.ACTION_HEADSET_PLUG:
                    //接收耳机插拔
                    headsetPlugged = intent.getIntExtra("state", 0) == 1;
                    //对耳机插拔做出反应
                    //插入耳机或连接蓝牙时关闭扬声器
                    LinphoneManager.getLc().enableSpeaker(!headsetPlugged && !BluetoothManager.getInstance().isBluetoothConnected());
                    break;
                case "cn.com.homedoorbroadcast.groupdismissed":
                    // Only a dismissal whose id matches this session's group shows the alert;
                    // other groups are ignored.
                    final String dissGroupId = intent.getStringExtra("cn.com.dormetra.phonecall.Group.groupDissMiss");
                    final Group group = session.getGroup();
                    if (group != null && dissGroupId.equals(group.getId())) {
                        //解散群聊收到消息通知退出会话
                        DialogUtils.showAlertDialogAsync(context, "您所在会议团队已被解散，会议结束", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The empty ErrorEvent is posted only after the user confirms the
                                // dialog, not when the broadcast arrives.
                                EventBus.getDefault().post(new ErrorEvent());
                            }
                        });
                    }

                    break;
                default:
                    if (AnalyticsHelper2.isTestEnvironment() || AppSettings.getInstance().internalUpgrade.isEnabled()) {
                        Assert.assertTrue("Unsupport broadcast", false);
                    }

                    break;
            }
        }
    };

    /**
     * Posts ConferenceJoinedEvent when a member reports IN_CONF while its camera is on; property
     * changes from members without a camera post nothing.
     */
    private KeyedReceiver<ConfMember> stateListener = new KeyedReceiver<ConfMember>() {
        @Override
        public final void onPropertyChanged(Registrar registrar, PropertyKey key) {
            ConfMember source = (ConfMember)registrar;
            if (source.isCameraOn() && key == ConfMember.MemberProperty.IN_CONF) {
                EventBus.getDefault().post(new ConferenceJoinedEvent());
            }

        }

        @Override
        public final void onAdded(Registrar registrar, Object object) {

        }

        @Override
        public final void onRemoved(Registrar registrar, Object object) {
        }
    };

    CallControllerImpl(ChatSession session, Activity activity) {
        this.session = session;
        this.activity = activity;
        // The schedule listener only matters for group sessions, so it is registered only for
        // them.
        if (session != null && session.isGroup()) {
            CallSchedule.addListener(sessionListener);
        }
        service.addListener(membershipListener);
        IntentFilter filter = new IntentFilter();
        //监听耳机插拔
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("cn.com.homedoorbroadcast.groupdismissed");
        //未插耳机时打开扬声器
        LinphoneManager.getLc().enableSpeaker(!isWiredHeadsetConnected());
        // Registered against the activity; release unregisters it from the same activity.
        activity.registerReceiver(headsetReceiver, filter);
    }

    @Override
    public final void release() {
        // Removal also runs for non-group sessions, whose listener was never added.
        CallSchedule.removeListener(sessionListener);
        // Drops the wake lock and the proximity listener if proximity handling is still on.
        disableProximity();
        service.removeListener(membershipListener);
        // Unregistering both listeners and clearing the field lets a later bindConference start
        // fresh.
        if (conference != null) {
            conference.unregister(conferenceListener);
            conference.unregister(stateListener);
            conference = null;
        }
        activity.unregisterReceiver(headsetReceiver);
    }

    @Override
    public final void bindConference() {
        // The manager returns the conference for this session, which may be the one already bound
        // or null.
        final CallItem item = CallItem.wrap(session);
        final Conference conference = service.joinConference(item);

        // Listeners move only when the conference object changes, and the old one is unregistered
        // first so callbacks never arrive from two conferences.
        if (this.conference != conference) {
            Logger.debug(conference);
            if (this.conference != null) {
                this.conference.unregister(conferenceListener);
                this.conference.unregister(stateListener);
            }

            this.conference = conference;
            if (conference != null) {
                // Both listeners use the main thread mode, so the EventBus posts they make happen
                // on that thread.
                conference.register(conferenceListener, ThreadMode2.MAIN, 300L);
                conference.register(stateListener, ThreadMode2.MAIN, 300L);
            }
        }
    }

    /**
     * 查询当前群的confauth并更新群标志
     */
    @Override
    public final void updateConfAuth() {
        // Without a group there is nothing to query, so the method returns without sending a
        // request.
        Group group = session.getGroup();
        if (null == group) {
            return;
        }

        final String groupId = group.getId();
        GroupWithoutMemberRequest request = new GroupWithoutMemberRequest(groupId,
                new ObjectResultHandler(new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(JsonObject object) {
                        JsonObject payload = (JsonObject) object;
                        super.onSuccess(payload);
                        Logger.info("updateConfAuth result:" + payload);
                        // A missing confauth defaults to NC. So flag 512 becomes true for NC or a
                        // missing field, and false for any other value.
                        String confAuth = JsonHelper.getString(payload, "confauth", "NC");
                        group.setFlag(512, "NC".equals(confAuth));
                    }

                    @Override
                    public void onFailure(int errCode, JsonObject object) {
                        JsonObject payload = (JsonObject) object;
                        super.onFailure(errCode, payload);
                        Logger.info("updateConfAuth  errCode:" + errCode + ",result" + payload);
                    }
                }, true));
        // The request is asynchronous, so the flag changes only later, in the success callback.
        RequestDispatcher.send(request);
    }

    @Override
    public final void updateGroupMemberName() {
        // The group is used without a null check, so this needs a group session.
        Group group = session.getGroup();

        // Details are refreshed first when the group is not open or the user is not an attacher;
        // the nickname refresh runs in every case.
        if (!group.isOpen() || group.isSelfNotAttacher()) {
            group.refreshDetailIfStale(false, null);
        }
        // Results are only logged, and a null payload still counts as success.
        group.refreshNicknames(new HttpApi.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data == null) {
                    Logger.info("群成员为空..");
                }
                Logger.debug("更新群成员名称成功...");
            }

            @Override
            public void onFailure(int code, JSONObject response) {
                Logger.error("更新群成员名称失败..." + code);
            }
        });
    }

    @Override
    public final Conference getConference() {
        // Returns the manager's current conference, which need not be the one bound by
        // bindConference.
        return service.getCurrentConference();
    }

    /**
     * 根据当前聊天/群聊，发送会话刷新
     */
    @Override
    public final void syncSessionStatus() {
        // Only contact and group sessions are synced; any other session kind sends nothing.
        if (session.isContact() || session.isGroup())
        {
            HashMap<String, String> map = new HashMap<>();
            if (session.isContact()) {
                // A contact is identified by its numeric contact id, a group by the session name.
                map.put("session_id", String.valueOf(session.getContactId()));
                map.put("flag", "contact");
            } else if (session.isGroup()) {
                if (session.getGroup().isDismissed()) {
                    // Nulling the map marks a dismissed group, so nothing is sent for it.
                    map = null;
                } else {
                    map.put("session_id", session.getName());
                    map.put("flag", "group");
                }
            }
            if (map != null) {
                PushChannel service = ServiceHolder.getInstance().getStatusService();
                // Sent as a session-update message from the current user's contact id.
                service.sendPayload(PushChannel.MessageType.MX_SESSION_UPDATE, Contact.self.getContactId(), map);
            }
        }
    }

    @Override
    public final boolean isCurrentSession() {
        boolean result = false;

        // The same joinConference lookup as in bindConference is used to find this session's
        // conference.
        final CallItem item = CallItem.wrap(session);
        final Conference found = service.joinConference(item);
        if (found != null) {
            // A live conference matches when the contact's id equals the self member's session id;
            // any other conference matches when the group id equals the stream id. Each branch
            // uses the contact or the group without a null check.
            if (found.isLive()) {
                if (session.getContact().getContactId() == found.getSelfMember().getSessionId()) {
                    result = true;
                }
            } else {
                if (session.getGroup().getId().equals(found.getStreamInfo().getId())) {
                    result = true;
                }
            }

        }
        return result;
    }

    @Override
    public final ChatInputFragment.ConfController.ConfState getConferenceState() {
        ChatInputFragment.ConfController.ConfState result;

        final Conference conference = service.getCurrentConference();
        // IN_CONF or CONNECTING is returned only when the current conference is not ended and its
        // session priority equals this session's id. Everything else, including a null session, is
        // NOT_IN_CONF.
        if (conference != null && session != null && !conference.isEnded()
                && conference.getSession().getPriority() == session.getId()) {
            final EncoderMember encoderMember = conference.getLocalMember();
            // A local member that is missing or not yet connected means the call is still being
            // set up.
            if (encoderMember == null || !encoderMember.isConnected()) {
                result = ChatInputFragment.ConfController.ConfState.CONNECTING;
            } else {
                result = ChatInputFragment.ConfController.ConfState.IN_CONF;
            }
        } else {
            result = ChatInputFragment.ConfController.ConfState.NOT_IN_CONF;
        }

        return result;
    }

    @Override
    public final void joinConference() {
        // A successful join refreshes the participants. A failure with code -1 gets a retry hint,
        // and any other code a plain error.
        final HttpApi.JsonCallback joinCallback = new HttpApi.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                refreshParticipants();
            }

            @Override
            public void onFailure(int code, JSONObject response) {
                if (code == -1) {
                    EventBus.getDefault().post(new ErrorEvent("加入会议失败，您可以再试一次"));
                } else {
                    EventBus.getDefault().post(new ErrorEvent("加入会议失败"));
                }
            }
        };
        // Success is ignored here, and any failure other than -1 reports that the meeting has
        // ended.
        final HttpApi.JsonCallback endCallback = new HttpApi.JsonCallback() {

            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onFailure(int code, JSONObject response) {
                if (code != -1) {
                    EventBus.getDefault().post(new ErrorEvent("会议已结束"));
                }
            }
        };
        // Joining goes through the group, so this needs a group session; the two callbacks above
        // handle the outcome.
        session.getGroup().joinOpenGroup("", joinCallback, endCallback);
    }

    @Override
    public final void refreshParticipants() {

        // Only group sessions have participants to call, and the call is posted to the main
        // thread.
        if (session.isGroup()) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CallRecordProvider provider = CallRecordProvider.wrap(session.getGroup());
                    service.callMember(provider, null);
                }
            });
        }
    }

    @Override
    public final void enableProximity() {
        // Guarded by the wake lock, so repeated calls neither register the listener twice nor
        // acquire a second lock.
        if (wakeLock == null) {
            //wakeLock用来控制屏幕亮灭
            LinphoneManager.registerProximityChangedListener(activity, proximityListener);

            LinphoneManager.getInstance().routeAudioToSpeakerButKeepBluetooth();
            //提高通话播放音量
            LinphoneManager.getLc().setPlaybackGain(4f);
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // A proximity wake lock turns the screen off while the device is near the face.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "CallWakeLock");
            wakeLock.acquire();

        }
    }

    @Override
    public final void disableProximity() {
        if (wakeLock != null) {
            LinphoneManager.deregisterProximityChangedListener(activity, proximityListener);
            // Only a held lock is released, because WakeLock.release throws when the lock is not
            // held.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            wakeLock = null;
        }
    }

    public boolean isWiredHeadsetConnected() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager counts as no headset.
        return audioManager != null ? audioManager.isWiredHeadsetOn() : false;
    }
}
