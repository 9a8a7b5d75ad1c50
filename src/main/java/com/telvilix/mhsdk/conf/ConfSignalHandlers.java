/*
 * Groups the push-message listeners for conference events. Most handlers read a conference id from
 * the payload and look the conference up through ConferenceTracker, or through ConferenceManager
 * for layout and rostrum messages. They then pass the payload or a parsed message to that
 * conference, doing nothing when none is returned. IncomingCallHandler is the stateful one: it
 * also listens for Linphone call state changes, and the invite fields it stores are read later
 * when a call is released. Several handlers synchronize onMessage on their own instance, so one
 * instance never runs two of those messages at once.
 */
package com.telvilix.mhsdk.conf;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import unnamed.AppContext;
import unnamed.RequestCallbacks;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.MessageListener;
import unnamed.ObjectUtils;
import unnamed.Defaults;
import unnamed.ServiceHolder;
import unnamed.Session;
import unnamed.SessionStore;
import unnamed.StringUtils;
import unnamed.ThreadUtils;

/**
 * Helper class organizing {@link MessageListener} implementations.
 */
final class ConfSignalHandlers {

    /**
     * Obtained once when the class loads and shared by the handlers below; IncomingCallHandler
     * still calls getInstance() directly in most places.
     */
    private static final ConferenceManager confManager = ConferenceManager.getInstance();

    /**
     * Handles incoming conference invitations and the related call state changes.
     * */
    static final class IncomingCallHandler implements LinphoneSimpleListener.LinphoneOnCallStateChangedListener, MessageListener {

        /**
         * Conference from the latest invite that passed the self and do-not-disturb filters. Each
         * such invite replaces it, and it is read again when a call is released.
         */
        private Conference2 conf = null;
        /**
         * Id of that invite. It is set to null once a deputy move completes, which stops further
         * release handling for it.
         */
        private String confId;
        // 邀请中的 required 标志位
        private boolean isRequired;
        /**
         * elapsedRealtime when a required invite arrived, reset to 0 once that invite is handled.
         * onCallStateChanged acts only within 60 s of it.
         */
        private long startTime;
        /**
         * volatile because the timer thread writes it through the callback while call state
         * callbacks read it.
         */
        private volatile boolean deputyActive; // 副号是否成功挂断当前会议并加入主号会议

        /**
         * Registers with LinphoneManager at construction, so each instance also receives call
         * state changes.
         */
        public IncomingCallHandler() {
            LinphoneManager.addListener(this);
        }

        /**
         * Splits an invite into three cases: required, deputy account, or ordinary. The common
         * response is to reject with busy when a different conference is current, refresh Linphone
         * registrations and send the client type for the new conference. It is used for ordinary
         * invites, for deputies without an active call, and for required invites with no call.
         */
        @Override
        public final void onMessage(String eventName, JsonObject payload) {
            final String inviterUid = JsonHelper.getString(payload, "inviter");
            // Compared as strings: the self id goes through String.valueOf, so inviter "123"
            // matches self id 123 and the invite is dropped.
            if (ObjectUtils.equal(inviterUid, String.valueOf(ServiceHolder.getInstance().getParticipantService().getSelfId()))) {
                // Filter invitation messages from myself
                Logger.debug("inviter is myself");
                return;
            } else if (ConferenceManager.getInstance().isDoNotDisturb()) {
                Logger.info("dnd is set, ignore incoming call.");
                return;
            }

            // Guarantees a gid key, empty when absent, before the payload is handed to
            // registerInvite.
            if (!payload.has("gid")) {
                payload.addProperty("gid", "");
            }

            confId = JsonHelper.getString(payload, "id");
            conf = ConferenceTracker.getInstance().registerInvite(payload);

            // Read before the new invite is acted on, so it is the conference that was current
            // when the invite arrived.
            final Conference oldConf = ConferenceManager.getInstance().getCurrentConference();
            isRequired = JsonHelper.getBoolean(payload, "required");
            if (isRequired) {
                // Recorded before the call check. The no-call branch resets it to 0, so it
                // survives only when that branch is not taken.
                startTime = SystemClock.elapsedRealtime();
                LinphoneCore lc = LinphoneManager.getLc();
                // No call in progress: respond at once, then clear the required state so
                // onCallStateChanged ignores this invite.
                if (lc != null && lc.getCallsNb() <= 0) {
                    if (oldConf != null && !oldConf.getTitle().equals(conf.getTitle())) {
                        ConferenceManager.getInstance().rejectBusyCall(conf);
                    }
                    lc = LinphoneManager.getLc();
                    if (lc != null) {
                        lc.refreshRegisters();
                    }

                    ConfRequests.sendClientType(conf.getTitle());
                    isRequired = false;
                    startTime = 0;
                } else if (oldConf != null && !oldConf.getTitle().equals(confId)) {
                    // 此时oldConf就是上一个加入的conf
                    ThreadUtils.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // A call is active and the current conference's title differs from the
                            // invite id, so that conference is ended on a worker thread.
                            // isRequired stays true, letting a CallReleased within 60 s send the
                            // client type.
                            ConferenceManager.getInstance().endConference(oldConf);
                        }
                    });
                }
            } else if (AppContext.isDeputy()) {
                // Deputy account. With an active call and a current conference whose title differs
                // from the invite id, session readiness decides whether the deputy moves; with
                // matching titles nothing is done. Without an active call it takes the common
                // response.
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null && lc.getCallsNb() > 0) {
                    if (oldConf != null && !oldConf.getTitle().equals(confId)) {
                        // Daemon timer, so a pending poll does not keep the process's JVM alive.
                        // It is cancelled on every exit path below.
                        final Timer timer = new Timer(true);
                        final long currentTime = SystemClock.elapsedRealtime();
                        // Copied because the confId and conf fields may be replaced before the timer fires.
                        final String targetConfId = confId;
                        final Conference2 targetConf = conf;
                        // true marks the deputy as ready, so the next CallReleased unmutes it in
                        // the new conference. false falls back to the common response on the main
                        // thread, using the copied target values.
                        ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onResult(boolean deputyReady) {
                                deputyActive = deputyReady;
                                if (!deputyActive) {
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (oldConf != null && !oldConf.getTitle().equals(targetConf.getTitle())) {
                                                ConferenceManager.getInstance().rejectBusyCall(targetConf);
                                            }
                                            final LinphoneCore lc = LinphoneManager.getLc();
                                            if (lc != null) {
                                                lc.refreshRegisters();
                                            }
                                            ConfRequests.sendClientType(targetConf.getTitle());
                                        }
                                    });
                                }
                            }
                        };

                        final Session session = SessionStore.getSession();
                        if (session != null) {
                            if (!session.isReady()) {
                                // Session not ready: poll right away, then every 10 * 1000 ms,
                                // until it is ready or the wait runs out.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Gives up on the first run more than 30000 ms after the
                                        // invite while the session is still not ready. With runs
                                        // near 0, 10, 20, 30 and 40 s, this is the run near 30 or
                                        // 40 s, depending on timing.
                                        if ((SystemClock.elapsedRealtime() - currentTime > 30 * 1000) && !session.isReady()) {
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            callback.onResult(false);
                                            return;
                                        }
                                        // Ready on a later run: save the current conference to the
                                        // settings store unless it is the target, then report
                                        // success and stop polling.
                                        if (session.isReady()) {
                                            final Conference tempConf = ConferenceManager.getInstance().getCurrentConference();
                                            if (tempConf != null && !tempConf.getTitle().equals(targetConfId)) {
                                                ServiceHolder.getInstance().getSettingsStore().saveConference(tempConf);
                                            }
                                            callback.onResult(true);
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                        }
                                    }
                                }, 0, 10 * 1000);
                            } else {
                                // Already ready: the same save-and-succeed path runs at once on
                                // this thread, with nothing scheduled.
                                final Conference tempConf = ConferenceManager.getInstance().getCurrentConference();
                                if (tempConf != null && !tempConf.getTitle().equals(targetConfId)) {
                                    ServiceHolder.getInstance().getSettingsStore().saveConference(tempConf);
                                }
                                callback.onResult(true);
                                timer.cancel();
                            }
                        } else {
                            // No session: the timer is cancelled and the callback never runs, so
                            // deputyActive keeps its previous value.
                            timer.cancel();
                        }
                    }
                } else {
                    // Deputy with no active call, or no LinphoneCore: same common response as an
                    // ordinary invite.
                    if (oldConf != null && !oldConf.getTitle().equals(conf.getTitle())) {
                        ConferenceManager.getInstance().rejectBusyCall(conf);
                    }
                    lc = LinphoneManager.getLc();
                    if (lc != null) {
                        lc.refreshRegisters();
                    }

                    ConfRequests.sendClientType(conf.getTitle());
                }
            } else {
                if (oldConf != null && !oldConf.getTitle().equals(conf.getTitle())) {
                    ConferenceManager.getInstance().rejectBusyCall(conf);
                }
                final LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    lc.refreshRegisters();
                }

                ConfRequests.sendClientType(conf.getTitle());
            }
        }


        /**
         * Runs for every call state change of every call. Two independent checks follow: one for a
         * pending required invite, and one for a deputy that was moving to another conference.
         */
        @Override
        public final void onCallStateChanged(LinphoneCall linphoneCall, LinphoneCall.State state, String message) {
            Logger.info("StateChanged : " + (SystemClock.elapsedRealtime() - startTime));
            // Acts only while a required invite is pending, at most 60000 ms after it arrived, and
            // only with a non-empty conference id.
            if (isRequired && SystemClock.elapsedRealtime() - startTime <= 1 * 60 * 1000 && !TextUtils.isEmpty(confId)) {
                if (state == LinphoneCall.State.CallReleased) {
                    LinphoneCore lc = LinphoneManager.getLc();
                    if (lc != null) {
                        lc.refreshRegisters();
                    }
                    // Waits 2 * 1000 ms before sending, then clears the required state. confId is
                    // read when the task runs, so an invite arriving in between changes which
                    // conference is reported.
                    ThreadUtils.postDelayed(2 * 1000, new Runnable() {
                        @Override
                        public void run() {
                            ConfRequests.sendClientType(confId);
                            isRequired = false;
                            startTime = 0;
                        }
                    });
                }
            }

            // Deputy accounts react to every call release. If a move was confirmed, the stored
            // conference is unmuted after a 2 s delay; otherwise the release is only logged.
            if (AppContext.isDeputy() && state == LinphoneCall.State.CallReleased) {
                if (deputyActive && !TextUtils.isEmpty(confId)) {
                    Logger.info("deputy :\u526f\u53f7\u6210\u529f\u6302\u65ad\u5f53\u524d\u4f1a\u8bae\u5e76\u52a0\u5165\u4e3b\u53f7\u7684\u4f1a\u8bae\uff0c\u4f1a\u8baeID:" + confId);
                    ThreadUtils.postDelayed(2 * 1000, new Runnable() {
                        @Override
                        public void run() {
                            if (conf != null) {
                                confManager.setMutedWithCallback(conf, false, new RequestCallbacks.ResultCallback() {
                                });
                            }
                            // Clearing the id and the flag makes later releases take the logging
                            // branch.
                            confId = null;
                            deputyActive = false;
                        }
                    });
                } else {
                    Logger.info("deputy :\u526f\u53f7\u6b63\u5e38\u79bb\u5f00\u4f1a\u8bae");
                }
            }
        }
    }

    /**
     * 当前只在 IncomingCallHandler 用
     */
    interface ResultCallback {
        /**
         * Called at most once per deputy wait: true when the session was or became ready, false on
         * timeout.
         */
        void onResult(boolean result);
    }

    /**
     * A special case of {@link MessageListener} implementation that ignores
     * all of received messages.
     */
    static final class IgnoredMessageHandler implements MessageListener {
        @Override
        public final void onMessage(String eventName, JsonObject payload) {
            // Just do nothing now
        }
    }

    /**
     * 会议信息处理类
     */
    static final class ConfInfoHandler implements MessageListener {
        /**
         * Reads the id from conf_id, unlike the detail, refresh and member handlers that use id,
         * and hands the whole body to applyLocalControl.
         */
        @Override
        public final void onMessage(String evt, JsonObject body) {
            Logger.info(body);
            String confId = JsonHelper.getString(body, "conf_id");
            Conference2 conf = ConferenceTracker.getInstance().findOrCreate(confId, false);
            if (conf != null) {
                conf.applyLocalControl(body);
            }
        }
    }

    /**
     * 会议详情信号处理类
     */
    static final class ConfDetailHandler implements MessageListener {
        @Override
        public final synchronized void onMessage(String evt, JsonObject body) {
            final String confId = JsonHelper.getString(body, "id");
            Conference2 conf = ConferenceTracker.getInstance().findOrCreate(confId, false);
            if (conf != null) {
                conf.applyFloorList(body);
            }
        }
    }

    /**
     * 会议成员列表变化处理类
     */
    static final class ConfRefreshHandler implements MessageListener {
        @Override
        public final void onMessage(String evt, JsonObject body) {
            String confId = JsonHelper.getString(body, "id");
            Conference2 conf = ConferenceTracker.getInstance().findOrCreate(confId, false);
            if (conf != null) {
                conf.applyFloorMembers(body);
            }
        }
    }

    /**
     * 会议开启处理类
     */
    static final class ConfStartHandler implements MessageListener {
        @Override
        public final void onMessage(String evt, JsonObject body) {
            String confId = JsonHelper.getString(body, "conf_id");
            // Boolean.valueOf is true only for "true" in any letter case, so a missing or other
            // value passes false.
            boolean start = Boolean.valueOf(JsonHelper.getString(body, "start"));
            Conference2 conf = ConferenceTracker.getInstance().findOrCreate(confId, false);
            if (conf != null) {
                conf.setLiveState(start);
            }
        }
    }

    /**
     * 会议录制处理类
     */
    static final class RecordHandler implements MessageListener {
        @Override
        public final synchronized void onMessage(String evt, JsonObject body) {
            String confId = JsonHelper.getString(body, "conf_id");
            boolean start = Boolean.valueOf(JsonHelper.getString(body, "start"));
            String recordType = JsonHelper.getString(body, "record_type");
            // Only the exact, case-sensitive string "local" marks a local recording; any other or
            // missing type counts as not local.
            boolean isLocal = "local".equals(recordType);
            Conference2 conf = ConferenceTracker.getInstance().findOrCreate(confId, false);
            if (conf != null) {
                conf.setRecordState(start, isLocal);
            }
        }
    }

    /**
     * 会议状态处理类
     */
    static final class ConfStatusHandler implements MessageListener {
        @Override
        public final synchronized void onMessage(String eventName, JsonObject payload) {
            Logger.info("push,onMessageReceived:ConfStatusHandler");
            // The tracker always receives the raw payload. The manager update below runs only when
            // state, a non-empty conference id and active are all present after parsing.
            ConferenceTracker.getInstance().updateFromPayload(payload);
            ConferenceStatus conferenceStatus = Defaults.gson.fromJson(payload, ConferenceStatus.class);
            if (conferenceStatus.getState() != null && !StringUtils.isEmpty(conferenceStatus.getConfId()) && conferenceStatus.getActive() != null) {
                confManager.updateConferenceStatus(conferenceStatus.getConfId(), conferenceStatus.getState(), conferenceStatus.getActive());
            }
        }
    }

    /**
     * 会议分屏情况处理类
     */
    static final class ConfUpdateHandler implements MessageListener {
        @Override
        public final synchronized void onMessage(String eventName, JsonObject payload) {
            // Parsed into ConfControl and applied only when ConferenceManager returns a conference
            // for its cid.
            final ConfControl layoutInfo = JsonHelper.fromElement(payload, ConfControl.class);
            if (layoutInfo != null) {
                Conference2 conf = (Conference2) ConferenceManager.getInstance().findConference(layoutInfo.cid);
                if (conf != null) {
                    conf.applyLayoutInfo(layoutInfo);
                }
            }
        }
    }

    /**
     * 会议参与人员处理类
     */
    static final class MemberSetHandler implements MessageListener {
        @Override
        public final synchronized void onMessage(String eventName, JsonObject payload) {
            // Gson fills the fields after the no-arg constructor runs, so a missing v stays -1 and
            // a missing set stays null.
            final MemberSetMessage message = Defaults.gson.fromJson(payload, MemberSetMessage.class);
            final Conference2 conference = ConferenceTracker.getInstance().findOrCreate(message.confId, false);
            if (conference != null) {
                final Myself myself = conference.getMyself();
                // The member list is applied only while the local user is in the conference;
                // otherwise the message is dropped.
                if (myself != null && myself.isInConference()) {
                    conference.applyMemberList(message.version, message.memberSet);
                }
            }
        }

        static class MemberSetMessage {
            @SerializedName(value = "v")
            private int version = -1;

            @SerializedName(value = "id")
            private String confId = null;

            @SerializedName(value = "set")
            private List<Integer> memberSet = null;

            MemberSetMessage() {
            }
        }
    }

    /**
     * 会议成员状态处理
     */
    static final class MemberStatusHandler implements MessageListener {
        @Override
        public final synchronized void onMessage(String eventName, JsonObject payload) {
            Logger.info("push,onMessageReceived:MemberStatusHandler");
            if (payload.has("mid")) {

                String confId = JsonHelper.getString(payload, "id");
                Conference2 conference2 = ConferenceTracker.getInstance().findOrCreate(confId, false);
                if (conference2 != null) {
                    Myself myself = conference2.getMyself();
                    // Taken before upsertMember applies the payload.
                    boolean changeRole = myself != null && myself.isInConference();
                    Member othersideMember = conference2.upsertMember(payload, false);
                    // When the updated member is in the conference with the camera on and the
                    // local user is not, the conference is retried with 0x3 and its flags
                    // refreshed with two null arguments.
                    if (othersideMember != null &&
                            othersideMember.isCameraOn() && !changeRole
                            && othersideMember.isInConference()) {
                        conference2.retryUntilReady(0x3);
                        confManager.updateFlags(conference2, null, null);
                    }
                }
            }
        }
    }

    /**
     * 会议焦点(rostrum)相关处理
     */
    static final class RostrumPushHandler implements MessageListener {
        @Override
        public final synchronized void onMessage(String eventName, JsonObject payload) {
            final RostrumMessage message = JsonHelper.fromElement(payload, RostrumMessage.class);
            if (message != null) {
                // Applied only when findConference returns a conference for the message id.
                final Conference2 conference = (Conference2) ConferenceManager.getInstance().findConference(message.confId);
                if (conference != null) {
                    conference.setRostrumUid(message.rostrum);
                }
            }
        }

        static class RostrumMessage {
            @SerializedName(value = "id")
            String confId = null;

            /**
             * A primitive long, so a missing rostrum key leaves 0.
             */
            @SerializedName(value = "rostrum")
            long rostrum;

            RostrumMessage() {
            }
        }
    }

    /**
     * 会议成员 mss 标志处理类
     */
    static final class MssHandler implements MessageListener {
        @Override
        public final void onMessage(String eventName, JsonObject payload) {
            final MssMessage message = Defaults.gson.fromJson(payload, MssMessage.class);
            Conference2 conference2 = ConferenceTracker.getInstance().findOrCreate(message.confId, false);
            if (conference2 != null) {
                // 合并所有 mss 标志位
                int mss = 0;
                // ORs every entry together, so a list [1, 4] gives 5 and an empty list gives 0.
                for (Integer i : message.mssList) {
                    mss |= i;
                }
                // The combined value is passed with the message version, which is -1 when v is
                // absent.
                conference2.setVideoSelect(message.version, mss);
            }
        }

        static class MssMessage {
            @SerializedName(value = "v")
            private int version = -1;

            @SerializedName(value = "id")
            private String confId = null;

            @SerializedName(value = "mss")
            private List<Integer> mssList = null;

            MssMessage() {
            }
        }
    }
}
