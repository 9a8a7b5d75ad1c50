/*
 * Keeps the client-side state of one conference and updates it from server payloads: its id and
 * version counters, chairman, PPT sharer, control mode, participant registry, floor applications,
 * speaking list, controlled layout, recording and live flags, and the linked session Node and
 * Linphone call. Server data enters through applyGroupInfo, which feeds applyControlInfo and
 * applyConfInfo, and through applyMemberList, applyFloorMembers, applyLayoutInfo and
 * setVideoSelect; versioned payloads are dropped unless their version is higher than the stored
 * one. Changes are published through resetProperty on a lazily created Dispatcher. Two receivers
 * registered in the constructor react to these events: an ended conference hangs up a still active
 * call, and the own member leaving a live conference ends it. A third receiver, attached to the
 * session's Group by setSession, copies list items added to or removed from that group into the
 * participant registry.
 */
package com.telvilix.mhsdk.conf;

import android.annotation.SuppressLint;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import unnamed.AppContext;
import unnamed.CallListener;
import unnamed.CallListenerHolder;
import unnamed.ConferenceListener;
import unnamed.Dispatcher;
import unnamed.Group;
import unnamed.JsonHelper;
import unnamed.KeyedReceiver;
import unnamed.Logger;
import unnamed.ListItem;
import unnamed.Node;
import unnamed.ObjectUtils;
import com.google.gson.JsonArray;
import unnamed.PropertyKey;
import unnamed.Registrar;
import okhttp3.Call;
import unnamed.RequestCallbacks;
import com.google.gson.JsonObject;
import okhttp3.Response;
import com.google.gson.JsonElement;
import unnamed.Defaults;
import unnamed.ServiceHolder;
import unnamed.StringResultHandler;
import unnamed.StringUtils;
import unnamed.ThreadUtils;
import unnamed.ThreadMode2;

final class Conference2 implements Conference, Registrar {
    /**
     * Created on first use by getEventDispatcher; always read through that getter, because the
     * constructor already registers listeners through it.
     */
    private transient Dispatcher eventDispatcher;

    /**
     * An empty string means the id is not known yet; retryUntilReady counts an empty id as not
     * ready.
     */
    private String confId; // never be null
    /**
     * -1 until a ConfInfo carrying a version is applied; applyConfInfo compares against it only
     * when called with updateMembers true.
     */
    private int confVersion = -1;
    /**
     * Holds a member id (compared with getMemberId), not a long uid; -1 means no chairman, and
     * isChairman accepts only values of 0 or more.
     */
    private int chairmanUid = -1;
    /**
     * Member id of the PPT sharer; 0 when none, and applyConfInfo resets it to 0 whenever a
     * ConfInfo comes without a ppt field.
     */
    private int pptSharingId = 0;
    /**
     * Stays null until the server sends sharing info and is only ever replaced by non-null values;
     * retryUntilReady requires it to be set.
     */
    private String pptSharingInfo = null;
    /**
     * Compared case-insensitively with "CHAIRCONTROL"; an empty value means no mode has been
     * received, which retryUntilReady counts as not ready.
     */
    private String controlMode = "";
    private int callSpeakerUid = -1;
    private String confDescription;
    /**
     * Changed only through setConfState, which fires CONFERENCE_STATUS_CHANGED on real
     * transitions.
     */
    private ConferenceState confState = ConferenceState.NOT_START;
    private Node session = null;
    /**
     * Indexes members by member id and by long uid; upsertMember calls refresh after each update
     * so both lookups stay current.
     */
    private final ParticipantRegistry participants = new ParticipantRegistry();
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Long> floorMemberMap = new HashMap<Integer, Long>();
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Long> eduFloorMemberMap = new HashMap<Integer, Long>();
    /**
     * Replaced as a whole from the "sps" payload; getStreamIds hands out this set itself, not a
     * copy.
     */
    private final HashSet<Integer> speakingUids = new HashSet<Integer>();
    /**
     * Shared by applyGroupInfo and applyMemberList, so a member snapshot from one path can make an
     * older one from the other path stale.
     */
    private int membersVersion = -1;
    private int floorVersion = -1;
    private LinphoneCall call;
    /**
     * The first reason set wins: both internal receivers write it only while it is still null.
     */
    private CallEndReason endReason;

    /**
     * Set from the inviter field of ConfInfo; -1 until known, and isRemote and getEffectiveUid
     * depend on it.
     */
    private long confUid = -1;
    private String callInfo;
    private String callTag;
    private Long startTime;
    private Long endTime;
    private CallCoordinator callCoordinator;
    private boolean timeoutWarning = false;

    private long rostrumUid = -1;
    /**
     * applyLayoutInfo ignores any layout whose version is not above this one.
     */
    private long layoutVersion = -1;
    private long controllerUid = -1;
    private int layoutType = -1;
    private boolean layoutFlag = true;
    private int layoutMode;
    private List<Long> layoutUids;
    private List<Long> layoutUidsSecondary;
    private ViewHelper viewHelper;
    private boolean locked = false;
    private boolean recording = false; //是否已经开始录制
    private boolean live = false;
    private boolean recordPaused = false; //录制是否暂停
    private boolean allowLocalControl = false;//是否允许本地控制
    private String controlBox= "";
    boolean speakingAllowed = false;
    boolean videoAllowed = true;
    private boolean joined;
    /**
     * Guards the one-time CHAIRMAN_CAPTURED event fired by upsertMember.
     */
    private volatile boolean chairmanCaptured = false;
    /**
     * Version and mask of the last accepted video-select update; the mask is kept even when
     * applyVideoSelect sends 0 for a disabled camera, so a later re-apply can restore it.
     */
    private int videoSelectVersion = -1;
    private int videoSelectMask = 0;
    private String sipAddress;
    /**
     * True when this device joined as the controlling member (role CONTROL): its microphone is
     * muted once the call connects.
     */
    private boolean controlJoin = false;

    @Override
    public void setMuteAll(boolean muteAll){
        this.joined = muteAll;
    }
    public boolean isJoined(){
        return joined;
    }
    @Override
    public Long getStartTime(){
        return startTime;
    }
    @Override
    public Long getEndTime(){
        return endTime;
    }


    static Conference2 createWithId(String confId) {
        return new Conference2(confId, null);
    }

    static Conference2 createWithSession(Node session) {
        return new Conference2(null, session);
    }

    /**
     * Both factories end here; a null id becomes "" so confId is never null. Attaching the session
     * and registering the two receivers happens per instance, so they listen for the whole life of
     * the object.
     */
    private Conference2(String confId, Node session) {
        if (confId == null) {
            confId = "";
        }
        this.confId = confId;
        setSession(session);

        register(this.conferenceListener, ThreadMode2.POSTING, 0);
        register(this.participantListener, ThreadMode2.POSTING, 0); // 参会人状态变化事件、pptSharing
        Logger.info(this, confId, session);
    }

    /**
     * Reacts to three conference events: connected, session changed and status changed; others
     * pass through without effect.
     */
    private final KeyedReceiver<Conference2> conferenceListener = new KeyedReceiver<Conference2>() {
        @Override
        public void onAdded(Registrar source, Object key) {
            //do nothing
        }

        @Override
        public void onPropertyChanged(Registrar source, PropertyKey key) {
            // The receiver is only registered on this conference's own dispatcher, so any other
            // source is a broken wiring and the JUnit assertion throws.
            Assert.assertEquals((Conference2) source, Conference2.this);

            Myself myself = getMyself(); //获取当前登录用户


            // The local camera is started and its LOW priority tile attached to the render view
            // only in the foreground with a network; otherwise nothing happens on connect.
            if (key == ConferenceEvent.CONFERENCE_CONNECTED && myself != null) {
                if (!AppContext.isInBackground() && Defaults.isNetworkAvailable()) {
                    myself.ensureStreams(); // 本地摄像头
                    VideoStream tile = myself.getStream(StreamQuality.Priority.LOW);
                    if (tile instanceof LocalVideoTile) {
                        ((LocalVideoTile) tile).attachSurface(AppContext.getRenderView());
                    }
                }

            }


            // Only the current conference reports the new session to the CallListener, together
            // with the effective uid and the Linphone core's current call; without a core nothing
            // is sent.
            if(key == ConferenceEvent.SESSION_CHANGED) {
                if(ConferenceManager.getInstance().getCurrentConference() != Conference2.this) {
                    return;
                }
                CallListener listener = CallListenerHolder.getListener();
                long selfUid = getEffectiveUid();
                final LinphoneCore lc = LinphoneManager.getLc();
                if(lc != null) {
                    final LinphoneCall call = lc.getCurrentCall();
                    listener.onCallUpdated( getSession(), selfUid, call);
                }
            }

            // Runs when the state becomes END: it may first record a no-answer reason, then hangs
            // up a call that is not yet in a terminal state.
            if (key == ConferenceEvent.CONFERENCE_STATUS_CHANGED && Conference2.this.isEnded()) {

                // Example: a live conference started by another uid ends while the call never
                // connected (no call, or connected time 0), no reason is set and the own member is
                // not in the conference; the reason becomes CALLEE_NO_ANSWER.
                if (isLive() && isRemote() && getEndReason() == null
                        && (call == null || call.getConnectedTime() == 0)
                        && !(myself != null && myself.isInConference())) { //NO_ANSWER
                    setEndReason(CallEndReason.CALLEE_NO_ANSWER);
                }

                // A null state (no call) or CallEnd, Error or CallReleased skips the hang-up.
                LinphoneCall.State callState = getCallState();
                if (callState != null && callState != LinphoneCall.State.CallEnd && callState != LinphoneCall.State.Error
                        && callState != LinphoneCall.State.CallReleased) {
                    ConferenceManager cm = ConferenceManager.getInstance();
                    cm.hangUpCall(Conference2.this);
                }
            }
        }

        @Override
        public void onRemoved(Registrar source, Object key) {
        }
    };


    private final KeyedReceiver<Member> participantListener = new KeyedReceiver<Member>() {
        @Override
        public void onAdded(Registrar source, Object key) {

        }

        @Override
        public void onPropertyChanged(Registrar source, PropertyKey key) {
            // The source is taken to be a Member, since member events are routed into this
            // conference dispatcher.
            Member member = (Member) source;

            // Only in a live conference and only for a status change of the own member: leaving in
            // any status other than INVITING ends the conference, with the reason taken from
            // REASON_MAP if none was set; a status absent from the map leaves the reason null.
            if (Conference2.this.isLive() && key == ConfMember.MemberProperty.STATUS) {
                ConfMember memberSelf = Conference2.this.getSelfMember();
                if (member == memberSelf) {
                    final ConfMember.MemberStatus status = memberSelf.getStatus();
                    if (!memberSelf.isInConference() && status != ConfMember.MemberStatus.INVITING) {
                        if (Conference2.this.endReason == null) {
                            Conference2.this.endReason = REASON_MAP.get(status);
                        }
                        ConferenceManager.getInstance().endConference(Conference2.this);
                    }
                }
            }

            // When the PPT sharer joins or leaves, PPT_SHARING_CHANGED is fired again so listeners
            // re-read the sharer.
            if (member.getMemberId() == Conference2.this.pptSharingId) {
                if (key == ConfMember.MemberProperty.IN_CONF) {
                    Conference2.this.getEventDispatcher().resetProperty(ConferenceEvent.PPT_SHARING_CHANGED);
                }
            }
        }

        @Override
        public void onRemoved(Registrar source, Object key) {

        }
    };
    
    /**
     * Maps the not-in-conference statuses of the own member to end reasons; both abnormal clearing
     * and kick map to OTHER.
     */
    private static final HashMap<ConfMember.MemberStatus, CallEndReason> REASON_MAP = new HashMap<ConfMember.MemberStatus, CallEndReason>();

    static {
        REASON_MAP.put(ConfMember.MemberStatus.NOT_IN_CONF_BUSY, CallEndReason.CALLEE_BUSY);
        REASON_MAP.put(ConfMember.MemberStatus.NOT_IN_CONF_NO_ANSWER, CallEndReason.CALLEE_NO_ANSWER);
        REASON_MAP.put(ConfMember.MemberStatus.NOT_IN_CONF_REJECT, CallEndReason.CALLEE_REJECT);
        REASON_MAP.put(ConfMember.MemberStatus.NOT_IN_CONF_UNREACHABLE, CallEndReason.CALLEE_NOT_REACHABLE);
        REASON_MAP.put(ConfMember.MemberStatus.NOT_IN_CONF_IN_DEVICE_CONTROL, CallEndReason.CALLEE_UNDER_CONTROL);
        REASON_MAP.put(ConfMember.MemberStatus.NOT_IN_CONF_ABNORMAL_CLEARING, CallEndReason.OTHER);
        REASON_MAP.put(ConfMember.MemberStatus.NOT_IN_CONF_KICK_FROM_CONFER, CallEndReason.OTHER);
    }

    @Override
    public String toString() {
        // Uses the identity hash only, so log lines tell instances apart without exposing the
        // conference id.
        return "[conf@" + Integer.toHexString(this.hashCode()) + "]";
    }

    @Override
    public String getTitle() {
        return this.confId;
    }


    /**
     * NULL SAFE
     */
    @Override
    public Node getSession() {
        return this.session;
    }

    /**
     * -1 when there is no session, otherwise the session's priority.
     */
    final int getSessionIndex() {
        return this.session == null ? -1 : this.session.getPriority();
    }

    /**
     * Moves callListener from the old group to the new one; it is only attached or detached while
     * a session is active, and the old one is handled before the field is replaced.
     */
    private void setSession(Node session) {
        if (this.session != null && this.session.isActive()) {
            this.session.getSource().unregister(this.callListener);
        }
        this.session = session;
        if (this.session != null && this.session.isActive()) {
            this.session.getSource().register(this.callListener, ThreadMode2.POSTING, 0);

            // If the own uid is not yet a member of the new group, the media service is asked to
            // refresh that group.
            long uidSelf = ServiceHolder.getInstance().getParticipantService().getSelfId();
            if (!this.session.getSource().hasMember(uidSelf)) {
                ServiceHolder.getInstance().getMediaService().refreshGroup(this.session.getSource());
            }
        }
    }

    @Override
    public String getOwnerId() {
        return this.session == null ? null : this.session.getName();
    }

    @Override
    public Group getStreamInfo() {
        return this.session == null ? null : this.session.getSource();
    }

    @Override
    public ConfMember getSelfMember() {
        final long selfUid = this.session == null ? -1 : this.session.getSize();
        return getMemberByUid(selfUid);
    }

    @Override
    public ConfMember getHostMember() {
        return this.participants.getById(this.chairmanUid);
    }

    /**
     * Fires CONFERENCE_STATUS_CHANGED only on a real change, so re-applying the same state sends
     * nothing.
     */
    private void setConfState(ConferenceState confState) {
        if (this.confState != confState) {
            Logger.debug(confState);
            this.confState = confState;
            this.getEventDispatcher().resetProperty(ConferenceEvent.CONFERENCE_STATUS_CHANGED);
        }
    }

    @Override
    public boolean isStarted() {
        return this.confState == ConferenceState.ONGOING;
    }

    @Override
    public boolean isEnded() {
        return this.confState == ConferenceState.END;
    }

    private Member getPptSharer() {
        return this.getMemberById2(this.pptSharingId);
    }

    final String getPptSharingInfo() {
        return this.pptSharingInfo;
    }

    @Override
    public Member getRegistry() {
        return this.getMemberById2(this.callSpeakerUid);
    }

    @Override
    public boolean isChairControl() {
        return "CHAIRCONTROL".equalsIgnoreCase(this.controlMode);
    }

    @Override
    public boolean isVideoEnabled() {
        return this.speakingAllowed;
    }

    @Override
    public void setLocked(boolean locked){
        this.speakingAllowed = locked;
    }

    @Override
    public boolean isAudioOnly() {
        return this.videoAllowed;
    }

    @Override
    public void setRecording(boolean recording){
        this.videoAllowed = recording;
    }

    @Override
    public Set<Integer> getMemberIds() {
        // A copy of the ids, so callers may change it without touching the floor map.
        return new HashSet<Integer>(this.floorMemberMap.keySet());
    }

    @Override
    public boolean hasAppliedForFloor(ConfMember member) {
        return this.getMemberTime(member) > 0;
    }

    /**
     * Returns 0 for a null member or a member that has not applied, so hasAppliedForFloor is false
     * in both cases.
     */
    @Override
    public long getMemberTime(ConfMember member) {
        if (member == null) {
            return 0L;
        }

        final Long i = this.floorMemberMap.get(member.getMemberId());
        return i == null ? 0L : i.longValue();
    }

    @Override
    public int getStreamCount() {
        return this.floorMemberMap.size();
    }


    @Override
    public Set<ConfMember> getMembers() {
        return participants.getAllMembers();
    }

    /**
     * 获取入会成员
     */
    public Set<Member> getCallParticipants(){
        return participants.getAllParticipants();
    }

    @Override
    public int getMemberCount() {
        return this.participants.size();
    }

    @Override
    public Set<Integer> getStreamIds() {
        // Callers get the live set, which applyGroupInfo clears and refills in place.
        return this.speakingUids;
    }

    @Override
    public long getDuration() {
        return confUid;
    }

    @Override
    public boolean isLocked() {
        return this.getPptSharer() != null;
    }

    @Override
    public String getRoomName() {
        return this.session == null ? "" : this.session.getPath();
    }

    @Override
    public boolean isLive() {
        return this.session != null && this.session.isLocked();
    }

    /**
     * True only when an inviter uid above 0 is known and differs from the own uid; with confUid -1
     * it is false.
     */
    public boolean isRemote() {
        long uidSelf = ServiceHolder.getInstance().getParticipantService().getSelfId();
        return this.confUid > 0 && this.confUid != uidSelf;
    }

    //in call

    /**
     * NULL SAFE
     */
    final LinphoneCall getCall() {
        return this.call;
    }

    final void setCall(final LinphoneCall call) {
        this.call = call;
    }

    final LinphoneCall.State getCallState() {
        return this.call == null ? null : this.call.getState();
    }

    @Override
    public CallEndReason getEndReason() {
        return this.endReason;
    }

    final void setEndReason(CallEndReason endReason) {
        this.endReason = endReason;
    }

    /**
     * Fires TIMEOUT_WARNING when the flag turns on and TIMEOUT_WARNING_CLEARED when it turns off;
     * repeating the same value fires nothing.
     */
    final void setTimeoutWarning(boolean timeoutWarning) {
        if (this.timeoutWarning != timeoutWarning) {
            Logger.debug(timeoutWarning);
            this.timeoutWarning = timeoutWarning;
            ConferenceEvent event = timeoutWarning ? ConferenceEvent.TIMEOUT_WARNING : ConferenceEvent.TIMEOUT_WARNING_CLEARED;
            this.getEventDispatcher().resetProperty(event);
        }
    }

    //in room

    @Override
    public boolean isChairman(ConfMember member) {
        // Example: chairmanUid 4 and a member with id 4 give true; chairmanUid -1 or a null member
        // give false.
        final int hostId = this.chairmanUid;
        return hostId >= 0 && member != null && hostId == member.getMemberId();
    }

    @Override
    public boolean isSelfChairman() {
        // A missing own member passes null and yields false.
        return this.isChairman((ConfMember)this.getMyself());
    }

    @Override
    public int getSpeakerCount() {
        return this.participants.inConferenceSize();
    }

    @Override
    public void register(ConferenceListener listener, ThreadMode2 threadMode, long flags) {
        this.getEventDispatcher().subscribe(listener, threadMode, flags);
    }

    @Override
    public void unregister(ConferenceListener listener) {
        this.getEventDispatcher().unsubscribe(listener);
    }

    final Dispatcher getEventDispatcher() {
        if (this.eventDispatcher == null) {
            this.eventDispatcher = new Dispatcher(this);
        }
        return this.eventDispatcher;
    }

    /**
     * Applies a ConfInfo field by field: only non-null fields overwrite state, except the ppt id,
     * which falls back to 0 when absent.
     */
    final void applyConfInfo(ConfInfo confInfo, boolean updateMembers) {
        Logger.debug(this, confInfo, updateMembers);

        // The stale check runs only with updateMembers true and only for a versioned payload.
        // Example: stored 5, incoming 5 is dropped, incoming 6 is applied and stored.
        if (updateMembers && confInfo.getVersion() != null && confInfo.getVersion() <= this.confVersion) {
            Logger.debug("ignore due to old version", confInfo.getVersion(), "<=", this.confVersion);
            return;
        }
        Logger.debug(this, confInfo);


        if (confInfo.getVersion() != null) {
            this.confVersion = confInfo.getVersion();
        }
        if (confInfo.getConfId() != null) {
            String confId = confInfo.getConfId();
            if (confId == null) {
                confId = "";
            }
            this.confId = confId;
            Logger.info(this, confId);
        }
        // The inviter is stored before the group id is resolved, because an empty group id falls
        // back to looking up the session by this uid.
        if (confInfo.getInviter() != null) {
            this.confUid = confInfo.getInviter();
        }
        if (confInfo.getGroupId() != null) {
            String sessionName = confInfo.getGroupId();
            if (!ObjectUtils.equal(sessionName, this.getOwnerId())) {
                Logger.info(sessionName);
                Node newSession = this.session;
                // An empty group name uses the inviter uid when it is above 0 and otherwise keeps
                // the current session; a non-empty name is looked up by name.
                if (StringUtils.isEmpty(sessionName)) {
                    if (this.confUid > 0) {
                        newSession = ServiceHolder.getInstance().getMessageService().findById(this.confUid);
                    }
                } else {
                    newSession = ServiceHolder.getInstance().getMessageService().findByName(sessionName);
                }
                if (newSession != this.session) {
                    // Before switching, the CallListener is told the old session is discarded, but
                    // only for the current conference and only when a Linphone core exists.
                    if (this.session != null  && ConferenceManager.getInstance().getCurrentConference()  == this) {
                        CallListener listener = CallListenerHolder.getListener();
                        long selfUid = getEffectiveUid();
                        final LinphoneCore lc = LinphoneManager.getLc();
                        if(lc != null) {
                            final LinphoneCall call = lc.getCurrentCall();
                            listener.onCallDiscarded(this.session, selfUid, call);
                        }
                    }
                    // The new session's list items are added as members with member id -1 and an
                    // empty name; addParticipant skips uids already known.
                    this.setSession(newSession);
                    if (this.session != null) {
                        for (ListItem ref : this.session.getChildren()) {
                            long seqId = ref.getId();
                            ConfMember oldMember = this.getMemberByUid(seqId);
                            if (oldMember == null) {
                                this.addParticipant(seqId, -1, "");
                            }
                        }
                    }
                    // Fired after the session and its members are in place, so conferenceListener
                    // reports the new session with members already seeded.
                    this.getEventDispatcher().resetProperty(ConferenceEvent.SESSION_CHANGED);
                }
            }
        }
        if (confInfo.getChair() != null) {
            int chairman = confInfo.getChair();
            if (this.chairmanUid != chairman) {
                this.chairmanUid = chairman;

                // When the new chairman is not a known member yet, only that id is requested. The
                // answer is applied without pruning, so other members stay untouched, and only while
                // the chairman is still unknown: an answer that comes later is older than the frames
                // that made him known.
                if (this.getHostMember() == null) {
                    final Set<Integer> targets = new HashSet<Integer>();
                    targets.add(chairman);

                    // Requests only the new chairman's id when he is not yet a known member.
                    ConfRequests.sendMembersRequest(this.confId, targets, new StringResultHandler() {
                        @Override
                        public void onResponse(Call request, Response response, JsonElement result) {
                            // Unwraps the "members" field of an object response so the base
                            // handler sees the array itself.
                            if (result != null && result instanceof JsonObject && result.getAsJsonObject().has("members")) {
                                result = result.getAsJsonObject().get("members");
                            }
                            super.onResponse(request, response, result);
                        }

                        @Override
                        protected void onSuccess(JsonArray list) {
                            // Applied without pruning, and only while the chairman is still
                            // unknown, as the comment above explains.
                            if (Conference2.this.getHostMember() == null) {
                                Conference2.this.applyMemberFrames(list, false);
                            }
                            super.onSuccess(list);
                        }
                    });
                }
            }
        }
        // True moves the state to ONGOING, false to END; an absent value leaves it unchanged.
        if (confInfo.getStart() != null) {
            if (confInfo.getStart()) {
                this.setConfState(ConferenceState.ONGOING);
            } else {
                this.setConfState(ConferenceState.END);
            }
        }
        // Unlike the other fields, a missing ppt value means 0, so any ConfInfo without it clears
        // sharing and fires PPT_SHARING_CHANGED if someone was sharing.
        Integer tempId = confInfo.getPpt();
        int pptSharingId = tempId == null ? 0 : tempId.intValue();
        if (this.pptSharingId != pptSharingId) {
            Logger.debug(pptSharingId);
            this.pptSharingId = pptSharingId;
            this.getEventDispatcher().resetProperty(ConferenceEvent.PPT_SHARING_CHANGED);
        }
        if (confInfo.getPptSharingInfo() != null) {
            this.pptSharingInfo = confInfo.getPptSharingInfo();
        }
        if (confInfo.getMode() != null) {
            String controlMode = confInfo.getMode();
            if (!ObjectUtils.equal(this.controlMode, controlMode)) {
                Logger.debug(controlMode);
                this.controlMode = controlMode;
                this.getEventDispatcher().resetProperty(ConferenceEvent.CONTROL_MODE_CHANGED);
            }
        }
        // Fires CALL_SPEAKER_CHANGED only when the member id actually changes.
        if (confInfo.getCallSpeaker() != null) {
            int callSpeaker = confInfo.getCallSpeaker();
            if (this.callSpeakerUid != callSpeaker) {
                Logger.debug(callSpeaker);
                this.callSpeakerUid = callSpeaker;
                this.getEventDispatcher().resetProperty(ConferenceEvent.CALL_SPEAKER_CHANGED);
            }
        }
        if (confInfo.getTimeout() != null) {
            boolean timeOutWarning = confInfo.getTimeout();
            this.setTimeoutWarning(timeOutWarning);
        }
        if (confInfo.getConfDescription() != null) {
            String confDescription = confInfo.getConfDescription();
            if (confDescription == null) {
                confDescription = "";
            }
            this.confDescription = confDescription;
            Logger.debug(this, confDescription);
        }

        if (confInfo.getCallInfo() != null) {
            this.callInfo = confInfo.getCallInfo();
        }
        if (confInfo.getCallTag() != null) {
            this.callTag = confInfo.getCallTag();
        }
        if (confInfo.getStartTime() != null) {
            this.startTime = confInfo.getStartTime();
        }
        if (confInfo.getEndTime() != null) {
            this.endTime = confInfo.getEndTime();
        }
        if (confInfo.getUri() != null) {
            this.sipAddress = confInfo.getUri();
        }
    }


    /**
     * Applies a full group snapshot in a fixed order: control info first, then the versioned
     * member list with pruning, then floor applications, then the speaking list.
     */
    final void applyGroupInfo(JsonObject data) {
        Logger.debug(this);

        this.applyControlInfo(JsonHelper.getObject(data, "ginfo"));


        JsonObject members = JsonHelper.getObject(data, "members");
        if (members != null) {
            int version = JsonHelper.getInt(members, "v");
            // Example: stored version 7, incoming 7 is ignored; incoming 8 is stored before the
            // frames are applied.
            if (version <= this.membersVersion) {
                Logger.debug("ignore due to old version", version, "<=", this.membersVersion);
            } else {
                this.membersVersion = version;
                JsonArray memberList = JsonHelper.getArray(members, "set");
                applyMemberFrames(memberList, true);
            }
        }

        this.applyFloorMembers(JsonHelper.getObject(data, "afs"));

        // A missing "sps" object makes Gson return null, which leaves the speaking list untouched;
        // a present one replaces it whole and fires SPEAKING_LIST.
        JsonObject speaking = JsonHelper.getObject(data, "sps");
        ConfInfo.SpeakersPayload speakingInfo = Defaults.gson.fromJson(speaking, ConfInfo.SpeakersPayload.class);
        if (speakingInfo != null) {
            this.speakingUids.clear();
            this.speakingUids.addAll(speakingInfo.speakers);
            this.getEventDispatcher().resetProperty(ConferenceEvent.SPEAKING_LIST);
        }
    }

    final void applyControlInfo(JsonObject confInfo) {
        Logger.debug(this, confInfo);

        ConfInfo conf_info = Defaults.gson.fromJson(confInfo, ConfInfo.class);
        // A stale version only stops the ConfInfo part; the controlInfo layout below is still
        // applied.
        this.applyConfInfo(conf_info, true);

        JsonObject controlInfo = JsonHelper.getObject(confInfo, "controlInfo");
        if (controlInfo != null) {
            ConfControl.RoleInfo layoutState = Defaults.gson.fromJson(controlInfo, ConfControl.RoleInfo.class);
            if (layoutState != null) {
                long uid = ServiceHolder.getInstance().getParticipantService().getSelfId();

                // layout pushed by another controller is applied here
                if (layoutState.controller != null && layoutState.controller != uid) {
                    this.setControllerUid(layoutState.controller);
                    this.setLayoutType(layoutState.layout);
                    this.setLayoutFlag(layoutState.pipSmalls);
                    this.setLayoutMode(layoutState.poll);
                    this.setLayoutUids(layoutState.members);
                    this.setLayoutUidsSecondary(layoutState.locks);
                }
            }
        }
    }

    /**
     * NULL SAFE
     */
    public Myself getMyself() {
        // The entry under the own uid is created as a Myself by addParticipant, so the cast holds;
        // null until that member exists.
        long selfUid = ServiceHolder.getInstance().getParticipantService().getSelfId();
        return (Myself) this.participants.getByLongId(selfUid);
    }

    public Member getMemberById2(int memberId) {
        return this.participants.getById(memberId);
    }

    final Member getMemberOf(ConfMember member) {
        // Returns a Member as is and resolves any other ConfMember through its member id; null
        // stays null.
        return member == null ? null :  member instanceof Member ? (Member) member : this.getMemberById2(member.getMemberId());
    }

    public Member getMemberByUid(long longId) {
        return this.participants.getByLongId(longId);
    }

    /**
     * Returns the member only when it was newly created here, otherwise null.
     */
    final Member addParticipant(long longId, Integer memberId, String displayName) {
        // A negative uid is rejected with a log entry and null.
        if (longId < 0) {
            Logger.error("invalid uid");
            return null;
        }

        // Looks up an existing member by member id first and by uid second, so an entry known
        // under either key is never created twice.
        Member existing = memberId == null ? null : getMemberById2(memberId.intValue());
        if (existing == null) {
            existing = this.getMemberByUid(longId);
        }

        Member participant = null;
        if (existing == null) {
            long myId = ServiceHolder.getInstance().getParticipantService().getSelfId();
            // The own uid gets a Myself, which getMyself later relies on when it casts.
            if (longId == myId) {
                participant = new Myself(this, memberId, displayName);
            } else {
                participant = new Member(this, longId, memberId, displayName);
            }
            // The new member is registered, announced as added, and its dispatcher gets the
            // conference dispatcher as a child, which lets its property events reach the
            // conference receivers.
            this.participants.register(participant);
            this.getEventDispatcher().added(participant);
            participant.getEventDispatcher().addChild(this.getEventDispatcher());
            Logger.debugTagOnly("ADD", this, participant, displayName);
        }

        return participant;
    }


    /**
     * Marks the member as out of the conference before unregistering it and firing removed; a null
     * member is ignored.
     */
    private void removeMember(Member member) {
        Logger.debug(this, member);
        if (member != null) {
            member.setInConference( false); // 离开会议

            this.participants.unregister(member);
            this.getEventDispatcher().removed(member);
        }
    }

    /**
     * NULL SAFE
     */
    final Member upsertMember(JsonObject info, boolean create) {
        // Returns null when the payload cannot be parsed.
        ConferMember update = ConferMember.parse(info);
        if (update == null) {
            return null;
        }

        // Finds the member by member id, then by uid; only with create true is a missing member
        // added.
        Member member = this.getMemberById2(update.getMemberIdValue().intValue());
        if (member == null) {
            member = this.getMemberByUid(update.getUserIdAsLong());
        }
        if (member == null && create) {
            member = this.addParticipant(update.getUserIdAsLong(), update.getMemberIdValue(), update.getDisplayName());
        }
        if (member != null) {
            // While the member's camera is on, the update's video state is cleared before it is
            // applied.
            if (member.isCameraOn()) {
                update.clearVideoState();
            }
            member.applyUpdate(update);

            // Fires CHAIRMAN_CAPTURED once per conference, the first time the chairman (member id
            // above 0) has a non-empty nickname. Example: chairman 3 first arrives with nickname
            // "", no event; a later update with a nickname fires it and sets the flag.
            if (member.getMemberId() == this.chairmanUid && this.chairmanUid > 0 && !member.getNickname().equals("") && !this.chairmanCaptured) {
                this.getEventDispatcher().resetProperty(ConferenceEvent.CHAIRMAN_CAPTURED);
                Logger.info("chairman_captured");
                this.chairmanCaptured = true;
            }

            this.participants.refresh(member); // 根据新的member属性，重新将member 放入到正确的 HashMap 中去
            // Fires every member property, since the update may have touched any of them.
            member.getEventDispatcher().resetAll();
        }
        return member;
    }
    /**
     * With prune true the list is a full snapshot: members missing from it are removed. Example:
     * registry {A, B, C}, list {A, C} removes B. With prune false it only adds or updates; a null
     * list does nothing in both modes.
     */
    private void applyMemberFrames(JsonArray list, boolean prune) {
        if (list != null) {
            Set<Member> pruneSet = prune ? this.participants.getAllParticipants() : null;

            for (JsonElement item : list) {
                if (item instanceof JsonObject) {
                    Member member = this.upsertMember(item.getAsJsonObject(), true);
                    if (member != null) {
                        if (prune) {
                            pruneSet.remove(member);
                        }
                    }
                }
            }

            if (prune) {
                for (Member member : pruneSet) {
                    removeMember(member);
                }
            }
        }
    }

    final ViewHelper getViewHelper() {
        if (this.viewHelper == null) {
            this.viewHelper = new ViewHelper(this);
        }
        return this.viewHelper;
    }

    /**
     * VideoSelect 用于控制哪种分辨率的摄像头可用
     */
    final void setVideoSelect(int version, int mask) {
        // Versions not above the last accepted one are dropped, so an older mask can never replace
        // a newer one.
        if(version <= this.videoSelectVersion) {
            Logger.debug("ignore due to old version", version, "<=", this.videoSelectVersion);
            return;
        }
        this.videoSelectVersion = version;
        this.videoSelectMask = mask;
        this.applyVideoSelect();
    }
    /**
     * Pushes the stored mask to the local streams and the current Linphone call; a disabled own
     * camera sends 0 instead.
     */
    final void applyVideoSelect() {
        int mask = this.videoSelectMask;
        Logger.debug(mask);

        Myself self = this.getMyself();
        if(self != null) {
            if (!self.isVideoEnabled()) {
                mask = 0;
                Logger.debug(mask);
            }

            // Only HIGH and MEDIUM are checked; LOW is never turned off here. Example: a mask
            // holding only MEDIUM's bit sets HIGH's sink priority to -1 and leaves MEDIUM alone.
            StreamQuality.Priority[] priorities = {StreamQuality.Priority.HIGH, StreamQuality.Priority.MEDIUM};
            for (StreamQuality.Priority p : priorities) {
                LocalVideoTile channel = (LocalVideoTile) self.getStream(p);
                if ((p.getValue() & mask) == 0 && channel != null) {
                    channel.getSink().setPriority(-1);
                }
            }
        }
        final LinphoneCore lc = LinphoneManager.getLc();
        if(lc != null){
            final LinphoneCall call = lc.getCurrentCall();
            if( call != null) {
                call.setVideoSelectState(mask,0);
            }
        }
    }

    /**
     * Compares the stored participant ids with the new list: missing ids are removed at once, new
     * ids are fetched from the server. Example: stored {1, 2, 3}, new {2, 3, 4} removes 1 and
     * requests 4.
     */
    final void applyMemberList(int version, Collection<Integer> uids) {
        if(version <= this.membersVersion) {
            Logger.debug("ignore due to old version", version, "<=", this.membersVersion);
            return;
        }
        Set<Integer> oldUids = this.participants.getParticipantIds();
        Set<Integer> addUids = new HashSet<>(uids);
        addUids.removeAll(oldUids);
        Set<Integer> removeUids = new HashSet<>(oldUids);
        removeUids.removeAll(uids);

        Logger.debug("add:", addUids, "remove:", removeUids);
        for (Integer uid : removeUids ) {
            this.removeMember(this.getMemberById2(uid));
        }

        // With nothing to add, membersVersion stays as it was.
        if (addUids.size() > 0) {
            ConfRequests.sendMembersRequest(this.confId, addUids, new StringResultHandler() {
                @Override
                public void onResponse(Call request, Response response, JsonElement result) {
                    if (result != null && result instanceof JsonObject && result.getAsJsonObject().has("members")) {
                        result = result.getAsJsonObject().get("members");
                    }
                    super.onResponse(request, response, result);
                }

                @Override
                protected void onSuccess(JsonArray list) {
                    // The version is checked again on arrival, because a newer snapshot may have
                    // been applied while the request was running; only then is the version stored
                    // and the frames added without pruning.
                    if (version <= Conference2.this.membersVersion) {
                        Logger.debug("ignore due to old version", version, "<=", Conference2.this.membersVersion);
                    } else {
                        Conference2.this.membersVersion = version;
                        Conference2.this.applyMemberFrames(list, false); // 向list中添加新的参会人
                        super.onSuccess(list);
                    }
                }
            });
        }
    }

    /**
     * Replaces the floor map as a whole when the version is newer; a missing object gives null
     * from Gson and changes nothing, while null frames empty the map.
     */
    final void applyFloorMembers(JsonObject data) {
        ConfInfo.FramesPayload floorInfo = Defaults.gson.fromJson(data, ConfInfo.FramesPayload.class);
        if (floorInfo != null) {
            if (floorInfo.version <= this.floorVersion) {
                Logger.debug("ignore due to old version", floorInfo.version, "<=", this.floorVersion);
                return;
            }
            this.floorVersion = floorInfo.version;

            this.floorMemberMap.clear();

            if (floorInfo.frames != null) {
                for (ConfInfo.FramesPayload.Frame floorEntry : floorInfo.frames) {
                    this.floorMemberMap.put(floorEntry.memberId, floorEntry.applyTs);
                }
            }
            this.getEventDispatcher().resetProperty(ConferenceEvent.APPLIED_FLOOR_MEMBERS);
        }
    }

    /**
     * Replaces the map as a whole on every call, with no version check.
     */
    final void applyFloorList(JsonObject data) {
       ConfInfo.FramesPayload floorInfo = Defaults.gson.fromJson(data, ConfInfo.FramesPayload.class);
        if (floorInfo != null) {
            eduFloorMemberMap.clear();

            if (floorInfo.frames != null) {
                for (ConfInfo.FramesPayload.Frame floorEntry : floorInfo.frames) {
                    eduFloorMemberMap.put(floorEntry.memberId, floorEntry.applyTs);
                }

            }
            this.getEventDispatcher().resetProperty(ConferenceEvent.APPLIED_FLOOR_LIST_FOR_EDU);
        }
    }

    /**
     * 会议是否在录制标志
     */
    final void setRecordState(boolean recordState, boolean pause) {
        // Fires CONFERENCE_RECODE_STATE on every call, even when the values did not change.
        this.recording = recordState;
        this.recordPaused = pause;
        this.getEventDispatcher().resetProperty(ConferenceEvent.CONFERENCE_RECODE_STATE);
    }

    /**
     * 会议是否在直播标志
     */
    final void setLiveState(boolean onLive) {
        // Fires CONFERENCE_LIVE_STATE on every call, even when the flag did not change.
        this.live = onLive;
        this.getEventDispatcher().resetProperty(ConferenceEvent.CONFERENCE_LIVE_STATE);
    }

    /**
     * 是否允许本地控制
     */
    final void applyLocalControl(JsonObject info){
        String status = JsonHelper.getString(info,"allow"); //允许本地控制
        String confId = JsonHelper.getString(info,"control_box");
        // Boolean.valueOf is true only for "true" in any case; a missing "allow" gives false.
        this.allowLocalControl = Boolean.valueOf(status);
        this.controlBox = confId;
        this.getEventDispatcher().resetProperty(ConferenceEvent.CONFERENCE_ALLOW_LOCAL_CONTROL);
    }



    /**
     * Checks that every server field the conference needs has arrived; if not, it asks for the
     * conference again and, only on failure, tries once more after one second with one retry less.
     * Example: retry 3 sends at most three requests; the call with 0 sends none.
     */
    final void retryUntilReady(final int retry) {
        boolean ready = this.confVersion != -1
                && !StringUtils.isEmpty(this.confId)
                && this.chairmanUid != -1
                && this.pptSharingInfo != null
                && !StringUtils.isEmpty(this.controlMode)
                && this.membersVersion != -1
                && this.floorVersion != -1
                ;
        Logger.debug(ready, retry);
        if (!ready && retry > 0) {
            ConferenceManager.getInstance().requestConference(this.confId, new RequestCallbacks.ResultCallback() {
                @Override
                public void onFailure(int code, JsonObject error) {
                    ThreadUtils.postToMainDelayed(1000, new Runnable() {
                        @Override
                        public void run() {
                            Conference2.this.retryUntilReady(retry - 1);
                        }
                    });
                }
            });
        }
    }

    /**
     * Conference uid, or the own uid when none is set.
     */
    public long getEffectiveUid() {
        long uidSelf = this.confUid;
        // A uid of 0 counts as set, since only negative values fall back to the own uid.
        return uidSelf < 0 ? ServiceHolder.getInstance().getParticipantService().getSelfId() : uidSelf;
    }

    final void setRostrumUid(long rostrumUid) {
        // Fires ROSTRUM_CHANGED only on a real change.
        if (this.rostrumUid != rostrumUid) {
            Logger.debug(rostrumUid);
            this.rostrumUid = rostrumUid;
            this.getEventDispatcher().resetProperty(ConferenceEvent.ROSTRUM_CHANGED);
        }
    }

    private void setControllerUid(long controllerUid) {
        if (this.controllerUid != controllerUid) {
            Logger.debug(controllerUid);
            this.controllerUid = controllerUid;
            this.getEventDispatcher().resetProperty(ConferenceEvent.CONTROLLER_CHANGED);
        }
    }

    @Override
    public LayoutMode getLayoutMode() {
        return LayoutMode.fromValue(this.layoutType);
    }

    /**
     * Each layout setter below fires CONTROLLED_LAYOUT_CHANGED on its own, so one layout update
     * can produce several events.
     */
    private void setLayoutType(int layoutType) {
        if (this.layoutType != layoutType) {
            Logger.debug(layoutType);
            this.layoutType = layoutType;
            this.getEventDispatcher().resetProperty(ConferenceEvent.CONTROLLED_LAYOUT_CHANGED);
        }
    }

    private void setLayoutFlag(boolean layoutFlag) {
        if (this.layoutFlag != layoutFlag) {
            Logger.debug(layoutFlag);
            this.layoutFlag = layoutFlag;
            this.getEventDispatcher().resetProperty(ConferenceEvent.CONTROLLED_LAYOUT_CHANGED);
        }
    }

    private void setLayoutMode(int layoutMode) {
        if (this.layoutMode != layoutMode) {
            Logger.debug(layoutMode);
            this.layoutMode = layoutMode;
            this.getEventDispatcher().resetProperty(ConferenceEvent.CONTROLLED_LAYOUT_CHANGED);
        }
    }

    private void setLayoutUids(List<Long> layoutUids) {
        // Compares list references, not contents, so a freshly parsed list fires even when its
        // entries are equal; two null lists fire nothing.
        if (this.layoutUids != layoutUids) {
            Logger.debug(layoutUids);
            this.layoutUids = layoutUids;
            this.getEventDispatcher().resetProperty(ConferenceEvent.CONTROLLED_LAYOUT_CHANGED);
        }
    }

    private void setLayoutUidsSecondary(List<Long> secondaryLayoutUids) {
        if (this.layoutUidsSecondary != secondaryLayoutUids) {
            Logger.debug(secondaryLayoutUids);
            this.layoutUidsSecondary = secondaryLayoutUids;
            this.getEventDispatcher().resetProperty(ConferenceEvent.CONTROLLED_LAYOUT_CHANGED);
        }
    }


    /**
     * Takes a layout only when its version is newer, then picks the lecturer layout when the own
     * uid owns the session group and the attendee layout otherwise, falling back to controlInfo
     * when that one is missing.
     */
    final void applyLayoutInfo(ConfControl layoutInfo) {
        if (layoutInfo.version <= this.layoutVersion) {
            Logger.debug("ignore due to old version", layoutInfo.version, "<=", this.layoutVersion);
        } else {
            this.layoutVersion = layoutInfo.version;
            Group group = this.getStreamInfo();
            boolean isOwner = group != null && group.getOwnerId() == ServiceHolder.getInstance().getParticipantService().getSelfId();
            ConfControl.RoleInfo layout = isOwner ? layoutInfo.lecturer : layoutInfo.attendee;
            if (layout == null) {
                layout = layoutInfo.controlInfo;
            }
            if (layout != null) {
                this.setControllerUid(layout.controller);
                this.setLayoutType(layout.layout);
                this.setLayoutFlag(layout.pipSmalls);
                this.setLayoutMode(layout.poll);
                this.setLayoutUids(layout.members);
                this.setLayoutUidsSecondary(layout.locks);

            }
        }
    }

    @Override
    public void setAutoRecord(boolean locked) {
        this.locked = locked;
    }

    public boolean isAutoRecord() {
        return this.locked;
    }

    @Override
    public String getConferenceId() {
        return this.controlBox;
    }

    @Override
    public boolean isRecording() {
        return this.allowLocalControl;
    }

    @Override
    public final ConfMember getMemberById(int memberId) {
        return this.getMemberById2(memberId);
    }

    @Override
    public ConfMember getMemberByLongId(long longId) {
        return this.getMemberByUid(longId);
    }

    @Override
    public EncoderMember getLocalMember() {
        return this.getMyself();
    }

    @Override
    public ConfMember getActiveSpeaker() {
        return this.getPptSharer();
    }

    @Override
    public void setControlMode(boolean controlJoin) {
        this.controlJoin = controlJoin;
    }

    final boolean isControlMode() {
        return this.controlJoin;
    }

    /**
     * A controlling member's calls leave no call log.
     */
    final boolean isReportDisabled() {
        return this.controlJoin;
    }

    final boolean hasEndReason() {
        return this.endReason != null;
    }

    /**
     * SIP address of the conference, from the "uri" the server gives; null until known.
     */
    final String getSipAddress() {
        return this.sipAddress;
    }

    /**
     * The session's path, or "" without a session.
     */
    final String getDisplayName() {
        return this.getRoomName();
    }

    /**
     * Tells listeners of the own member that its flags changed.
     */
    final void notifyMembersChanged() {
        // Fires VIDEO_STATUS on the own member only; without that member nothing happens.
        Myself self = this.getMyself();
        if (self != null) {
            self.getEventDispatcher().resetProperty(ConfMember.MemberProperty.VIDEO_STATUS);
        }
    }


    /**
     * Attached to the session's group by setSession. Events from any group other than the current
     * session's are ignored, and property changes are not handled.
     */
    private ConferenceListener callListener = new KeyedReceiver<Group>() {
        @Override
        public void onRemoved(Registrar registrar, Object key) {
            Group group = (Group) registrar;
            if (Conference2.this.session != null && Conference2.this.session.getSource() == group) {
                if (key instanceof ListItem) {
                    ListItem member = (ListItem) key;

                    // Removes the member registered under the item's uid; an unknown uid gives
                    // null, which removeMember ignores.
                    Member p = Conference2.this.getMemberByUid(member.getId());
                    Conference2.this.removeMember(p);
                }
            }
        }

        @Override
        public void onPropertyChanged(Registrar registrar, PropertyKey key) {
            // do nothing
        }

        @Override
        public void onAdded(Registrar registrar, Object key) {
            Group group = (Group) registrar;
            if (Conference2.this.session != null && Conference2.this.session.getSource() == group) {
                if (key instanceof ListItem) {
                    ListItem member = (ListItem) key;
                    // Adds the item with member id -1 and the group's display name; addParticipant
                    // ignores uids that are already known.
                    Conference2.this.addParticipant(member.getId(), -1, member.getDisplayName());

                }
            }
        }
    };
}
