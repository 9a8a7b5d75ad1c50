/*
 * Builds and sends conference requests through RequestDispatcher, and starts or ends the Linphone
 * calls that carry those conferences. Creating or joining goes from a create or join request, to
 * onConferenceCreated, which applies the server payload, places an outgoing call and attaches it
 * to the tracked conference. Linphone call states, push messages (via handlers registered in the
 * constructor), connection and login events and media statistics events all flow back into the
 * conference objects held by ConferenceTracker, and then out to the registered
 * ConferenceListeners. Shared state includes the cached mic mute flag, the last selected stream
 * set used by retries, the weakly held preview view and a static layout sequence counter.
 */
package com.telvilix.mhsdk.conf;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.StatusListener;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreImpl;
import okhttp3.Call;


import unnamed.AppContext;
import unnamed.CallListener;
import unnamed.CallListenerHolder;
import unnamed.ConfPushManager;
import unnamed.ConnectionStateHolder;
import unnamed.EnumValueMap;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.CommonUtils;
import unnamed.Group;
import unnamed.GroupMember;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.LoginApi;
import com.google.gson.JsonArray;
import unnamed.Node;
import unnamed.ObjectResultHandler;
import unnamed.PushChannel;
import unnamed.PushDispatcher;
import unnamed.Repository;
import unnamed.RequestCallbacks.ResultCallback;
import unnamed.RequestCallbacks.StringCallback;
import unnamed.RequestDispatcher;
import com.google.gson.JsonElement;
import unnamed.ListItem;
import unnamed.Defaults;
import unnamed.ServiceHolder;
import unnamed.ThreadUtils;

/**
 * Singleton that turns conference actions into server requests and Linphone calls, and maps call
 * state changes back onto conferences in ConferenceTracker. Most entry points must run on the task
 * thread, and most Linphone and event bus callbacks are posted there first.
 */
public final class ConferenceManager implements ConferenceManager2,
        LinphoneSimpleListener.LinphoneOnCallStateChangedListener {
    /**
     * Assigned once in the constructor from ConferenceTracker.getInstance(); every lookup,
     * creation and removal of a conference here goes through it.
     */
    final ConferenceTracker conferenceStore;
    /**
     * Callbacks always iterate a copy from copyListeners, so a listener that adds or removes
     * listeners while being called does not cause a ConcurrentModificationException on this set.
     */
    private final HashSet<ConferenceListener> listeners = new HashSet<>();
    /**
     * Last set given to updateStreams; reloadStreams reads this field on every attempt, so a
     * delayed retry sends the newest selection rather than the one in use when the first attempt
     * failed.
     */
    private Set<StreamQuality> selectedStreams = null;
    private Set<Object> pendingRequests = null;
    /**
     * Cached mute state: null means unknown. isMicMuted fills it from the core, muteListener
     * overwrites it, and new outgoing or incoming calls reset it to null.
     */
    private Boolean micMuted = null;
    /**
     * When true, onCallStateChanged hangs up each incoming call at IncomingReceived instead of
     * announcing it to listeners.
     */
    private boolean doNotDisturb = false;
    /**
     * Registered with LinphoneCoreImpl in the constructor; it is the only place in this class that
     * stores a non-null value pushed from outside into micMuted.
     */
    private final StatusListener muteListener = new StatusListener() {
        @Override
        public void muteChange(boolean muted) {
            // Updates the cache read by isMicMuted before listeners are told.
            micMuted = muted;
            // A listener that throws is logged and skipped, so the remaining listeners are still
            // told.
            for (ConferenceListener listener : copyListeners()) {
                try {
                    listener.onSpeakerChanged(muted);
                } catch (Exception e) {
                    Logger.traceException(null, e);
                }
            }
        }

        @Override
        public void onDecodeError(int flag, String message) {}
    };
    /**
     * Held weakly, so this static singleton does not by itself keep the view reachable;
     * getPreviewView returns null once the view is collected.
     */
    private WeakReference<SurfaceView> previewViewRef = null;
    /**
     * The conference a deputy left for another one; see saveConference.
     */
    private Conference savedConference = null;


    /**
     * Added to the preview view's holder in attachView and removed when another view replaces it.
     */
    private SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            LinphoneCore lc = LinphoneManager.getLc();
            if (lc != null) {
                SurfaceView previewView = getPreviewView();
                // The view is handed to the core again only if the core's preview window is
                // already this view; a view the core is not using is left alone.
                if (lc.getPreviewWindow() == previewView) {
                    lc.setPreviewWindow(previewView);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    };

    /**
     * The instance is created eagerly during class initialisation, so this never returns null
     * after the class has loaded.
     */
    static ConferenceManager getInstance() {
        return instance;
    }

    /**
     * Each push message type is routed to a handler in ConfSignalHandlers; some handler objects
     * are shared by two types, such as one status handler for ginfo and endconf and one update
     * handler for both layout message types.
     */
    private ConferenceManager() {
        ConfSignalHandlers.ConfStatusHandler conferenceNotifyProcessor = new ConfSignalHandlers.ConfStatusHandler();
        PushDispatcher.getInstance().register("mx.conf3.ginfo", conferenceNotifyProcessor);
        PushDispatcher.getInstance().register("mx.conf3.endconf", conferenceNotifyProcessor);
        ConfSignalHandlers.MemberStatusHandler inviteProcessor = new ConfSignalHandlers.MemberStatusHandler();
        PushDispatcher.getInstance().register("mx.conf3.member", inviteProcessor);
        PushDispatcher.getInstance().register("mx.conf3.addconf", inviteProcessor);
        PushDispatcher.getInstance().register("mx.conf3.mss", new ConfSignalHandlers.MssHandler());
        PushDispatcher.getInstance().register("mx.conf3.members", new ConfSignalHandlers.MemberSetHandler());
        PushDispatcher.getInstance().register("mx.conf3.afs", new ConfSignalHandlers.ConfRefreshHandler());
        PushDispatcher.getInstance().register("mx.conf3.speaking", new ConfSignalHandlers.IgnoredMessageHandler());
        PushDispatcher.getInstance().register("mx.conf3.invite", new ConfSignalHandlers.IncomingCallHandler());
        PushDispatcher.getInstance().register("mx.conf3.eduAfs", new ConfSignalHandlers.ConfDetailHandler());
        PushDispatcher.getInstance().register("mx.conf3.rostrum", new ConfSignalHandlers.RostrumPushHandler());
        ConfSignalHandlers.ConfUpdateHandler layoutProcessor = new ConfSignalHandlers.ConfUpdateHandler();
        PushDispatcher.getInstance().register("mx.conf3.layout", layoutProcessor);
        PushDispatcher.getInstance().register(PushChannel.MessageType.MX_CONF_UI_LAYOUT, layoutProcessor);
        PushDispatcher.getInstance().register("mx.conf.startRecording", new ConfSignalHandlers.RecordHandler());
        PushDispatcher.getInstance().register("mx.conf.startBroadcast", new ConfSignalHandlers.ConfStartHandler());
        PushDispatcher.getInstance().register(PushChannel.MessageType.MX_REMOTE_ALLOW_TO_LOACL_CONTROL, new ConfSignalHandlers.ConfInfoHandler());

        // Registers for call state changes, for mute changes and on the Linphone event bus so the
        // @Subscribe methods below receive its events.
        LinphoneManager.addListener(this);
        LinphoneCoreImpl.addListener(muteListener);
        LinphoneManager.getEventBus().register(this);

        ServiceHolder.getInstance();
        // Registration on the service event bus as well means every @Subscribe method here can
        // receive events posted on either bus.
        ServiceHolder.getEventBus().register(this);
        conferenceStore = ConferenceTracker.getInstance();
        // callListener is an instance field initialiser, which Java runs before the constructor
        // body, so it is already non-null here.
        ServiceHolder.getInstance().getRepository().addListener(callListener);
    }

    @Override
    public void addListener(ConferenceListener listener) {
        // Null is ignored, and because listeners is a HashSet adding the same listener twice keeps
        // a single entry.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ConferenceListener listener) {
        listeners.remove(listener);
    }

    private Collection<ConferenceListener> copyListeners() {
        return new HashSet<>(listeners);
    }

    @Override
    public Conference findConference(String id) {
        // Passes false, as joinConference and inviteMembers do; callers get null when the tracker
        // has no match.
        return conferenceStore.findOrCreate(id, false);
    }

    /**
     * Only looks the node up in the tracker; it sends no request and starts no call.
     */
    @Override
    public Conference joinConference(Node source) {
        return conferenceStore.findOrCreate(source, false);
    }

    public Conference2 getConferenceForCall(LinphoneCall call) {
        // A null call returns null without asking the tracker.
        return call == null ? null : conferenceStore.findForCall(call);
    }

    @Override
    public Conference getCurrentConference() {
        // Returns null when the core is unavailable, without checking any call.
        LinphoneCore core = LinphoneManager.getLc();
        LinphoneCall call = null;
        Conference2 conference = null;
        if (core != null) {
            call = core.getCurrentCall();
            if (call == null) {
                LinphoneCall[] calls = core.getCalls();
                if (calls != null && calls.length == 1) {
                    call = calls[0];
                    // When no call is current, this falls back to the only call, which is expected
                    // to be pausing or paused. With zero calls, or with several, no conference is returned.
                    CommonUtils.check(call.getState() == LinphoneCall.State.Pausing
                            || call.getState() == LinphoneCall.State.Paused, "invalid call state: " + call.getState());
                }
            }
            // call can still be null here (no current call and not exactly one call), and
            // getConferenceForCall then returns null.
            conference = getConferenceForCall(call);
        }
        return conference;
    }

    @Override
    public Conference joinConferenceWithPassword(Node source, String pwd, String admPwd, ResultCallback cb) {
        return joinConferenceInternal(source, true, false, pwd, admPwd, cb);
    }

    /**
     * Tracks the conference first, ends every existing call, then asks the server to create it;
     * the call is placed only after the server answers, in onConferenceCreated. The returned
     * conference therefore has no call yet.
     */
    private Conference joinConferenceInternal(Node source, boolean foreground, boolean asChairman, String password, String admPassword, final ResultCallback callback) {
        ThreadUtils.checkThread();
        Logger.info(source, foreground);

        // The request goes ahead only when source.isHidden() is true; otherwise the callback gets
        // -4 and null is returned without touching the tracker.
        if (!source.isHidden()) {
            Logger.info("not allow");
            if (callback != null) {
                callback.onFailure(-4, null);
            }
            return null;
        }
        // Passing true lets the tracker create the entry here, so the response handler can later
        // remove it on failure.
        final Conference2 conference = conferenceStore.findOrCreate(source, true);
        // In the foreground, every other known participant is marked as inviting before the
        // request goes out.
        if (foreground) {
            for (Member member : conference.getCallParticipants()) {
                if (member != null && !member.isSelf()) {
                    member.setInviting(true);
                }
            }
        }

        // All calls end before the new conference is created, so the call started in
        // onConferenceCreated is the only one left.
        LinphoneManager.getLc2().terminateAllCalls();

        // notify only reaches the group branch; the two-party branch always sends false.
        final boolean notify = !foreground;

        // onSuccess does not call super, so on success the callback is reached only through
        // onConferenceCreated, which reports success, -3 or -2.
        ObjectResultHandler hdl = new ObjectResultHandler(callback, false) {
            @Override
            protected void onSuccess(JsonObject data) {
                ConferenceManager.this.onConferenceCreated(conference, data, callback);
            }

            @Override
            protected void onFailure(int statusCode, JsonObject data) {
                super.onFailure(statusCode, data);
                conferenceStore.remove(conference);
            }
        };

        // Active source: a group conference titled with the group id, hiding screens when the
        // group is muted, with one entry per group member.
        if (source.isActive()) {
            Group group = source.getSource();
            String title = group.getId();
            boolean hideScreens = group.isMuted();
            Set<CreateConfRequest.CreateMemberEntry> members = new HashSet<>();
            for (GroupMember groupMember : group.getMembers()) {
                CreateConfRequest.CreateMemberEntry entry = new CreateConfRequest.CreateMemberEntry();
                entry.userId = String.valueOf(groupMember.getId());
                entry.displayName = groupMember.getNameOrUnnamed();
                // Only the user himself gets a role, CONTROL or NORMAL; other members are sent without one.
                if (groupMember.isSelf()) {
                    entry.memberType = asChairman ? "CONTROL" : "NORMAL";
                }
                members.add(entry);
            }
            RequestDispatcher.send(
                    new CreateConfRequest(title, members, hideScreens, notify, password, admPassword, hdl)
            );
        } else {
            // Otherwise a two-party conference with the parent item as caller and the user himself
            // as callee; it has an empty title and neither hides screens nor notifies.
            ListItem caller = source.getParent();
            Set<CreateConfRequest.CreateMemberEntry> members = new HashSet<>();
            CreateConfRequest.CreateMemberEntry caller2 = new CreateConfRequest.CreateMemberEntry();
            caller2.userId = String.valueOf(caller.getId());
            caller2.displayName = caller.getNameOrUnnamed();
            members.add(caller2);
            CreateConfRequest.CreateMemberEntry callee = new CreateConfRequest.CreateMemberEntry();
            ListItem span = ServiceHolder.getInstance().getContacts().getSelf();
            callee.userId = String.valueOf(span.getId());
            callee.displayName = span.getNameOrUnnamed();
            // In this branch the user always gets a role, unlike the group branch where only the
            // matching member does.
            callee.memberType = asChairman ? "CONTROL" : "NORMAL";
            members.add(callee);
            RequestDispatcher.send(
                    new CreateConfRequest("", members, false, false, password, admPassword, hdl)
            );
        }
        // Set right away, before the server answers, so the Connected handling in
        // onCallStateChanged sees the chosen mode.
        conference.setControlMode(asChairman);
        return conference;
    }

    @Override
    public Conference joinConferenceWithOptions(Node source, boolean foreground, boolean asChairman, ResultCallback cb) {
        return joinConferenceInternal(source, foreground, asChairman, null, null, cb);
    }

    @Override
    public void setConference(Conference conference) {
        ThreadUtils.checkThread();
        Logger.info(conference);
        final Conference2 conf = (Conference2) conference;
        ObjectResultHandler hdl = new ObjectResultHandler(null, true) {
            @Override
            protected void onFailure(int status, JsonObject data) {
                // the conference is already gone on the server, treat as ended
                if (status == 404) {
                    // A 404 takes the success path with null data, so the local call is still hung
                    // up.
                    onSuccess(null);
                } else {
                    super.onFailure(status, data);
                }
            }

            @Override
            protected void onSuccess(JsonObject data) {
                ConferenceManager.hangUpCall(conf);
                super.onSuccess(data);
            }
        };
        if (conf != null) {
            RequestDispatcher.send(new EndConfRequest(conf.getTitle(), hdl));
        }
    }

    /**
     * Hangs up only; the tracker drops the conference later, when onCallStateChanged sees CallEnd
     * or CallReleased.
     */
    static void hangUpCall(Conference2 conference) {
        LinphoneCore core = LinphoneManager.getLc();
        LinphoneCall call = conference.getCall();
        if (core != null && call != null) {
            core.terminateCall(call);
        }
    }

    /**
     * A null group sends nothing, and then the callback is never called. On success the tracker
     * takes in the group info before the callback runs.
     */
    private void sendConferenceRequest(String group, boolean cok, boolean aok, boolean vok, ResultCallback cb) {
        ThreadUtils.checkThread();
        Logger.trace(group, true, cok, aok, vok);
        if (group != null) {
            ObjectResultHandler hdl = new ObjectResultHandler(cb, false) {
                @Override
                protected void onSuccess(JsonObject data) {
                    conferenceStore.updateGroupInfo(data);
                    super.onSuccess(data);
                }
            };
            RequestDispatcher.send(new ConfInfoRequest(group, cok, aok, vok, hdl));
        }
    }

    /**
     * All three flags true; reconnect handling uses this to refresh a joined conference.
     */
    final void requestConference(final String group, ResultCallback callback) {
        sendConferenceRequest(group, true, true, true, callback);
    }

    @Override
    public void callMember(Group member, final StringCallback cb) {
        ThreadUtils.checkThread();
        if (member != null) {
            final Group group = member;
            Set<String> groupIds = new HashSet<>();
            groupIds.add(group.getId());
            inviteMembers(groupIds, new ResultCallback() {
                @Override
                public void onFailure(int statusCode, JsonObject extra) {
                    if (cb != null) cb.onFailure(statusCode, null);
                }

                @Override
                public void onSuccess(JsonObject result) {
                    JsonObject data = (JsonObject) result;
                    if (cb != null) {
                        String callUri = JsonHelper.getString(data, group.getId());
                        if (callUri == null) {
                            cb.onFailure(-3, null);
                        } else {
                            cb.onSuccess(callUri);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void inviteMembers(Set<String> ids, ResultCallback callback) {
        ThreadUtils.checkThread();
        QueryConferenceRequest req = new QueryConferenceRequest(ids, new ObjectResultHandler(callback, false) {
            @Override
            protected void onSuccess(JsonObject data) {
                if (data != null) {
                    for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                        try {
                            String uid = entry.getKey();
                            JsonElement item = entry.getValue();
                            String callUri;
                            if (item instanceof JsonArray) {
                                callUri = JsonHelper.firstString(item.getAsJsonArray());
                            } else {
                                // getAsString throws for JSON objects and JsonNull; the catch
                                // below logs that entry and moves on to the next one.
                                callUri = item.getAsString();
                            }
                            if (conferenceStore.findOrCreate(callUri, false) == null && callUri != null) {
                                notifyListeners(uid, callUri, true);
                            }
                        } catch (Exception e) {
                            Logger.logException(null, e);
                        }
                    }
                }
                // The caller's callback runs only after every entry has been handed to the
                // listeners.
                super.onSuccess(data);
            }
        });
        RequestDispatcher.send(req);
    }

    @Override
    public Conference createConference(Group group, boolean foreground, ResultCallback callback) {
        ThreadUtils.checkThread();
        Logger.info(group);

        if (group != null) {
            final Conference2 conference = conferenceStore.findByGroupId(group.getId());
            if (conference != null) {
                Node source = conference.getSession();
                if (source != null) {
                    if (!source.isHidden()) {
                        // A session whose isHidden() is false fails with -4, mirroring
                        // joinConferenceInternal.
                        callback.onFailure(-4, null);
                    } else {
                        Conference previous = getCurrentConference();
                        // Identity comparison: when the current conference already carries this
                        // exact group object, it is reused and reported as success with null data,
                        // and no call is ended.
                        if (previous != null && previous.getStreamInfo() == group) {
                            callback.onSuccess((JsonObject) null);
                            previous.setControlMode(foreground);
                            return previous;
                        }
                        // Existing calls end first, then the group's call URI is fetched and
                        // joined; the conference is returned before either request completes.
                        LinphoneManager.getLc2().terminateAllCalls();
                        final boolean runInForeground = foreground;
                        final ResultCallback cb = callback;
                        callMember(group, new StringCallback() {
                            @Override
                            public void onSuccess(String uri) {
                                final String joinedUri = (String) uri;
                                super.onSuccess(joinedUri);
                                // An empty or null URI stops here, and cb hears nothing further
                                // from this path.
                                if (!TextUtils.isEmpty(joinedUri)) {
                                    // The foreground flag also chooses the role sent: true joins
                                    // as CONTROL, false as NORMAL.
                                    boolean asChairman = runInForeground;
                                    ObjectResultHandler hdl = new ObjectResultHandler(cb, false) {
                                        @Override
                                        protected void onSuccess(JsonObject data) {
                                            ConferenceManager.this.onConferenceCreated(conference, data, cb);
                                        }

                                        // A transport error drops the tracked conference and
                                        // reports -3 to the caller after the base handling.
                                        @Override
                                        public void onError(Call response, final Exception ex2) {
                                            conferenceStore.remove(conference);
                                            super.onError(response, ex2);
                                            if (cb != null) cb.onFailure(-3, null);
                                        }
                                    };
                                    ListItem self = ServiceHolder.getInstance().getContacts().getSelf();
                                    RequestDispatcher.send(new JoinConfRequest(joinedUri,
                                            self.getId(),
                                            self.getProfileName(),
                                            asChairman ? "CONTROL" : "NORMAL",
                                            hdl));
                                }
                            }
                        });
                        conference.setControlMode(foreground);
                        return conference;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void updateFlags(Conference conference, Boolean speakOk, Boolean audioOk) {
        Logger.info(speakOk, audioOk);
        if (conference != null) {
            applyConferenceState((Conference2) conference, speakOk, audioOk, null);
        }
    }


    /**
     * Changes the user's own flag bits and, if he has joined, sends the new status to the server.
     * Each argument left null keeps its bits unchanged.
     */
    private static void applyConferenceState(Conference2 conference, Boolean speakOk, Boolean audioOk, ResolutionStats.QualityLevel quality) {
        Logger.trace(speakOk, audioOk, quality);
        if (conference != null) {
            Myself self = conference.getMyself();
            if (self != null) {
                // flag bits: 4 = speaking off, 8 = audio off, lowest two bits = quality level
                if (speakOk != null) {
                    if (speakOk) {
                        // Example: flags 12 with speakOk true gives 12 & ~4 = 8; with speakOk
                        // false, flags 8 gives 8 | 4 = 12.
                        self.setFlags(self.getFlags() & ~4);
                    } else {
                        self.setFlags(self.getFlags() | 4);
                    }
                }
                if (audioOk != null) {
                    if (audioOk) {
                        self.setFlags(self.getFlags() & ~8);
                    } else {
                        self.setFlags(self.getFlags() | 8);
                    }
                    // Member observers are told only when the audio flag was given; speak or
                    // quality changes alone do not notify them.
                    conference.notifyMembersChanged();
                }
                if (quality != null) {
                    // & binds tighter than |, so this is (flags & ~3) | quality.value: flags 13
                    // with a quality whose value is 2 gives 12 | 2 = 14.
                    self.setFlags(self.getFlags() & ~3 | quality.value);
                }
                if (self.isJoined()) {
                    ObjectResultHandler cb = new ObjectResultHandler(null, true);
                    // The Myself must report isSelf; otherwise this throws after the flags above
                    // have already changed.
                    if (!self.isSelf()) {
                        throw new UnsupportedOperationException();
                    }
                    Myself myself = self;
                    // The sent status is 4 when there is no audio, else 8 when there is no video,
                    // else the full flags; e.g. with audio but no video and flags 14, 8 is sent.
                    RequestDispatcher.send(
                            new UpdateMemberStatusRequest(conference.getTitle(),
                                    myself.getMemberId(),
                                    !myself.hasAudio() ? 4 :
                                            !myself.hasVideo() ? 8 : myself.getFlags(),
                                    cb)
                    );
                }
            }
        }
    }

    @Override
    public void requestStreams(Conference conference, final Set<Long> memberIds, ResultCallback callback) {
        ThreadUtils.checkThread();
        Logger.info(conference, memberIds);
        if (conference != null && memberIds != null) {
            final Conference2 conf = (Conference2) conference;
            ObjectResultHandler hdl = new ObjectResultHandler(callback, true) {
                @Override
                protected void onSuccess(JsonObject data) {
                    super.onSuccess(data);
                    for (Member member : ConferenceTracker.getInstance().resolveMembers(conf, memberIds)) {
                        if (member != null && !member.isSelf()) {
                            member.setInviting(true);
                        }
                    }
                }
            };
            Node source = conf.getSession();
            Group g = null;
            if (source != null) {
                g = source.getSource();
            }
            Set<AddMembersRequest.AddMemberEntry> members = new HashSet<>();
            for (long memberId : memberIds) {
                AddMembersRequest.AddMemberEntry entry = new AddMembersRequest.AddMemberEntry();
                entry.userId = String.valueOf(memberId);
                ListItem self;
                // Names come from the session's group when there is one, otherwise from contacts
                // by id.
                if (g != null) {
                    self = g.findMember(memberId);
                } else {
                    self = ServiceHolder.getInstance().getContacts().getItem(memberId);
                }
                // A member not found is sent with an empty name instead of failing.
                entry.memberName = self == null ? "" : self.getNameOrUnnamed();
                entry.required = false;
                members.add(entry);
            }
            RequestDispatcher.send(new AddMembersRequest(conf.getTitle(), members, hdl));
        }
    }

    @Override
    public void setMutedWithCallback(Conference conference, boolean muted, ResultCallback callback) {
        ThreadUtils.checkThread();
        Logger.info(conference, muted);
        if (conference != null) {
            Conference2 conf = (Conference2) conference;
            ObjectResultHandler cb = new ObjectResultHandler(callback, true);
            // Muted maps to "CHAIRCONTROL" and unmuted to "FREE".
            RequestDispatcher.send(new SetGroupInfoRequest(conf.getTitle(), muted ? "CHAIRCONTROL" : "FREE", cb));
        }
    }

    @Override
    public void setMuted(Conference conference, boolean muted) {
        ThreadUtils.checkThread();
        Logger.info(conference);
        if (conference != null) {
            Conference2 conf = (Conference2) conference;
            ObjectResultHandler cb = new ObjectResultHandler(null, true);
            // Unlike setMutedWithCallback, this sends an ApplyRequest with the flag itself and has
            // no caller callback.
            RequestDispatcher.send(new ApplyRequest(conf.getTitle(), muted, cb));
        }
    }

    @Override
    public void updateStreams(Conference conference, Set<StreamQuality> streams) {
        ThreadUtils.checkThread();
        Logger.info(conference, streams);
        if (conference != null) {
            // Null is treated as an empty selection, so the stored set and the request are never
            // null.
            if (streams == null) {
                streams = new HashSet<>();
            }
            Conference2 conf = (Conference2) conference;
            conf.getViewHelper().setSelectedStreams(streams);
            selectedStreams = streams;
            // Up to three attempts; see reloadStreams.
            reloadStreams(conf, 3);
            boolean hasLocalVideo = false;
            for (StreamQuality quality : streams) {
                if (quality.source.isSelf()) {
                    hasLocalVideo = true;
                    break;
                }
            }
            // When no selected stream belongs to the user, the core's preview window goes back to
            // the attached preview view, which may be null.
            if (!hasLocalVideo) {
                LinphoneManager.getLc2().setPreviewWindow(getPreviewView());
            }
        }
    }

    /**
     * Sends the current selectedStreams. After a failure with retry above 1, it runs again one
     * second later with retry minus one: starting at 3 gives at most three sends. Success needs no
     * further step.
     */
    private void reloadStreams(final Conference2 conference, int retry) {
        Logger.trace(conference, selectedStreams, retry);
        final int i1 = retry;
        ConfRequests.sendStreamStatus(conference,
                selectedStreams,
                new ObjectResultHandler(new ResultCallback() {
                    @Override
                    public void onFailure(int statusCode, JsonObject extra) {
                        if (i1 > 1) {
                            ThreadUtils.postDelayed(1000L, new Runnable() {
                                @Override
                                public void run() {
                                    reloadStreams(conference, i1 - 1);
                                }
                            });
                        }
                    }
                }, true));
    }

    @Override
    public void addMemberWithFlag(Conference conference, ConfMember member, boolean flag) {
        Logger.info(conference, member, flag);
        if (conference != null && member != null) {
            ThreadUtils.checkThread();
            Conference2 conf = (Conference2) conference;
            ObjectResultHandler cb = new ObjectResultHandler(null, true);

            Set<MuteMembersRequest.MuteMember> members = new HashSet<>();
            MuteMembersRequest.MuteMember entry = new MuteMembersRequest.MuteMember();
            entry.memberId = member.getMemberId();
            entry.mute = flag;
            members.add(entry);
            RequestDispatcher.send(new MuteMembersRequest(conf.getTitle(), members, cb));
        }
    }

    /**
     * Sends a CallMembersRequest with each member's id. Members are marked inviting before the
     * request; a failure clears the mark again for the members other than the user.
     */
    private void removeMembers2(Conference conference, final Collection<ConfMember> members) {
        Logger.info(conference, members);
        if (conference != null) {
            ThreadUtils.checkThread();
            for (ConfMember member : members) {
                if (member instanceof Member) {
                    ((Member) member).setInviting(true);
                }
            }
            Conference2 conf = (Conference2) conference;
            ObjectResultHandler cb = new ObjectResultHandler(null, true) {
                @Override
                protected void onFailure(int statusCode, JsonObject data) {
                    super.onFailure(statusCode, data);
                    for (ConfMember member : members) {
                        if (member != null && !member.isSelf()) {
                            ((Member) member).setInviting(false);
                        }
                    }
                }
            };

            HashSet<CallMembersRequest.CallMemberEntry> entries = new HashSet<>();
            for (ConfMember member : members) {
                CallMembersRequest.CallMemberEntry entry = new CallMembersRequest.CallMemberEntry();
                entry.memberId = member.getMemberId();
                entries.add(entry);
            }
            RequestDispatcher.send(new CallMembersRequest(conf.getTitle(), entries, cb));
        }
    }

    @Override
    public void addMember(Conference conference, ConfMember member) {
        Logger.info(conference, member);
        HashSet<ConfMember> members = new HashSet<>();
        members.add(member);
        removeMembers2(conference, members);
    }

    @Override
    public void removeMembers(Conference conference, Collection<ConfMember> members) {
        Logger.info(conference, members);
        if (conference != null) {
            ThreadUtils.checkThread();
            Conference2 conf = (Conference2) conference;
            ObjectResultHandler cb = new ObjectResultHandler(null, true);

            Set<Long> entries = new HashSet<>();
            for (ConfMember member : members) {
                entries.add((long) member.getMemberId());
            }
            RequestDispatcher.send(new KickMembersRequest(conf.getTitle(), entries, cb));
        }
    }

    @Override
    public boolean isMicMuted() {
        // With no core the answer is false and nothing is cached, so the next call asks the core
        // again.
        if (micMuted == null) {
            LinphoneCore lc = LinphoneManager.getLc();
            if (lc == null) {
                return false;
            } else {
                micMuted = lc.isMicMuted();
            }
        }
        return micMuted;
    }

    @Override
    public void setMicMuted(boolean disabled) {
        Logger.info(disabled);
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            lc.muteMic(disabled);
        }
    }

    @Override
    public void acceptCurrentCall() {
        ThreadUtils.checkThread();
        Logger.info();
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            LinphoneCall call = lc.getCurrentCall();
            if (call != null) {
                LinphoneCallParams params = lc.createDefaultCallParameters();
                // The default parameters with video turned on are used whatever the incoming offer
                // held.
                params.setVideoEnabled(true);
                LinphoneManager.getInstance().acceptCallWithParams(call, params);
            }
        }
    }

    @Override
    public void leaveConference(Conference conference) {
        ThreadUtils.checkThread();
        Logger.info();
        Conference2 conf = (Conference2) conference;
        if (conf != null) {
            // A call still ringing is recorded as rejected by the callee, so reportCallState
            // reports that instead of the reporter's own reason.
            if (conf.getCallState() == LinphoneCall.State.IncomingReceived) {
                conf.setEndReason(Conference.CallEndReason.CALLEE_REJECT);
            }
            hangUpCall(conf);
        }
    }

    public boolean isDoNotDisturb() {
        return doNotDisturb;
    }

    @Override
    public void onCallStateChanged(final LinphoneCall call, final LinphoneCall.State state, String fromNumber) {

        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Logger.trace(call.getRemoteAddress(), state);
                Conference2 conf = getConferenceForCall(call);
                // A call unknown to the tracker is attached only when it arrives as incoming;
                // other states of unknown calls are ignored.
                if (conf == null && state == LinphoneCall.State.IncomingReceived) {
                    conf = ConferenceTracker.getInstance().attachCall(call);
                }
                if (conf != null) {
                    Logger.trace(state);
                    if (state == LinphoneCall.State.Connected) {
                        conf.getEventDispatcher().resetProperty(Conference.ConferenceEvent.CONFERENCE_CONNECTED);
                    } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
                        conf.getEventDispatcher().resetProperty(Conference.ConferenceEvent.CONFERENCE_DISCONNECTED);
                    }
                    if (state == LinphoneCall.State.OutgoingInit) {
                        // New calls drop the cached mute state so isMicMuted reads it from the
                        // core again.
                        micMuted = null;
                    } else if (state == LinphoneCall.State.IncomingReceived) {
                        micMuted = null;
                        // instance is this singleton, so this reads the same field as
                        // doNotDisturb.
                        if (instance.doNotDisturb) {
                            Logger.warn("dnd is set, decline.");
                            leaveConference(conf);
                        } else {
                            // All flags false; the call only refreshes the conference info before
                            // listeners hear of the change.
                            sendConferenceRequest(conf.getTitle(), false, false, false, null);
                            for (ConferenceListener listener : copyListeners()) {
                                try {
                                    listener.onConferenceChanged(conf);
                                } catch (Exception e) {
                                    Logger.traceException(null, e);
                                }
                            }
                        }
                    } else if (state == LinphoneCall.State.Connected) {
                        // In control mode the microphone is muted both in the core and in
                        // AudioManager, and audio is switched to in-call mode.
                        if (conf.getMyself() != null && conf.isControlMode()) {
                            Logger.trace("control mode create or join conf, mute.");
                            setMicMuted(true);
                            AudioManager am = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
                            am.setMode(AudioManager.MODE_IN_CALL);
                            am.setMicrophoneMute(true);
                        }
                    } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased) {
                        // The tracker first records the conference as not started and only then
                        // forgets it.
                        ConfInfo op = new ConfInfo();
                        op.setStart(false);
                        conferenceStore.applyConfInfo(conf, op);
                        conferenceStore.remove(conf);
                    } else if (state == LinphoneCall.State.Pausing) {
                        // Pausing sets the quality bits to NONE and resuming sets GOOD;
                        // applyConferenceState sends this to the server if the user has joined.
                        applyConferenceState(conf, null, null, ResolutionStats.QualityLevel.NONE);
                    } else if (state == LinphoneCall.State.Resuming) {
                        applyConferenceState(conf, null, null, ResolutionStats.QualityLevel.GOOD);
                    }
                    // CallReleased is not reported, only Connected, CallEnd and Error, and only
                    // when reporting is enabled for this conference.
                    if (state == LinphoneCall.State.Connected
                            || state == LinphoneCall.State.CallEnd
                            || state == LinphoneCall.State.Error) {
                        if (!conf.isReportDisabled()) {
                            reportCallState(call, state, conf);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the conference's effective uid as the call id. A reason stored on the conference, such
     * as CALLEE_REJECT from leaveConference, wins over the reporter's own.
     */
    private static void reportCallState(LinphoneCall call, LinphoneCall.State state, Conference2 conference) {
        CallListener reporter = CallListenerHolder.getListener();
        long callId = conference.getEffectiveUid();
        if (state == LinphoneCall.State.Connected) {
            reporter.onCallUpdated(conference.getSession(), callId, call);
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            Conference.CallEndReason reason = conference.hasEndReason() ? conference.getEndReason() : reporter.getEndReason(call);
            reporter.onCallEnded(conference.getSession(), callId, call, reason);
        }
    }

    /**
     * Reports the call as ended with CALLEE_BUSY and no call object, then refreshes the conference
     * info; listeners hear that it ended whether the refresh succeeds or fails.
     */
    final void rejectBusyCall(final Conference2 conference) {
        CallListener reporter = CallListenerHolder.getListener();
        long callId = conference.getEffectiveUid();
        reporter.onCallEnded(conference.getSession(), callId, null, Conference.CallEndReason.CALLEE_BUSY);
        sendConferenceRequest(conference.getTitle(), false, false, false, new ResultCallback() {
            @Override
            public void onFailure(int statusCode, JsonObject extra) {
                for (ConferenceListener listener : copyListeners()) {
                    try {
                        listener.onConferenceEnded(conference);
                    } catch (Exception e) {
                        Logger.traceException(null, e);
                    }
                }
            }

            @Override
            public void onSuccess(JsonObject result) {
                for (ConferenceListener listener : copyListeners()) {
                    try {
                        listener.onConferenceEnded(conference);
                    } catch (Exception e) {
                        Logger.traceException(null, e);
                    }
                }
            }
        });
    }


    @Override
    public void endConference(final Conference conference) {
        Logger.info(conference);
        // With no conference every call ends at once on the calling thread; otherwise the hang-up
        // is posted to the task thread.
        if (conference == null) {
            LinphoneManager.getLc2().terminateAllCalls();
        } else {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    Conference2 conf = (Conference2) conference;
                    Myself self = conf.getMyself();
                    if (self != null) {
                        // The reason is set before hanging up so it is in place for the end
                        // handling that follows.
                        self.setHangupReason("NORMAL_CLEARING");
                    }
                    hangUpCall(conf);
                }
            });
        }
    }

    @Override
    public void destroyConference(final Conference conference) {
        Logger.info(conference);
        ThreadUtils.checkThread();
        Conference2 conf = (Conference2) conference;
        ObjectResultHandler hdl = new ObjectResultHandler(null, true) {
            @Override
            protected void onSuccess(JsonObject data) {
                ((Conference2) conference).setTimeoutWarning(false);
                super.onSuccess(data);
            }
        };
        RequestDispatcher.send(new TimeoutContinueRequest(conf.getTitle(), hdl));
    }

    @Override
    public void saveConference(Conference conference) {
        Logger.info(conference);
        // Only stores the reference; no request is sent and no call changes.
        savedConference = conference;
    }

    @Override
    public void reportMissingViews(Conference conference) {
        Logger.error("conference views missing", conference);
    }

    @Override
    public boolean isAudioOutputOn() {
        // Reports the speakerphone state, not a conference setting.
        AudioManager am = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
        return am.isSpeakerphoneOn();
    }

    /**
     * A status push for a known conference that has ended or is no longer active tells the
     * listeners that the conference ended.
     */
    final void updateConferenceStatus(String confId, Conference.ConferenceState state, boolean active) {
        Logger.info(confId, state, active);
        // Only known conferences are affected; an unknown id is ignored.
        final Conference2 conference = conferenceStore.findOrCreate(confId, false);
        if (conference != null && (state == Conference.ConferenceState.END || !active)) {
            for (ConferenceListener listener : copyListeners()) {
                try {
                    listener.onConferenceEnded(conference);
                } catch (Exception e) {
                    Logger.traceException(null, e);
                }
            }
        }
    }

    final SurfaceView getPreviewView() {
        // Null when no view was attached or the attached one has been collected.
        return previewViewRef == null ? null : previewViewRef.get();
    }

    @Override
    public void attachView(SurfaceView view) {
        Logger.trace(view);
        SurfaceView oldView = getPreviewView();
        // The callback comes off the old view first, so its surface events stop reaching
        // previewCallback; null just clears the reference.
        if (oldView != null) {
            oldView.getHolder().removeCallback(previewCallback);
        }
        if (view == null) {
            previewViewRef = null;
        } else {
            previewViewRef = new WeakReference<>(view);
            view.getHolder().addCallback(previewCallback);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneCoreImpl.MessageEventLocalWinAreaUpdated event) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Conference2 currentConference = (Conference2) getCurrentConference();
                if (currentConference != null) {
                    currentConference.getViewHelper();
                    StreamState.StreamStatus status = event.rect.width() == 0 ? StreamState.StreamStatus.NOT_SELECTED : StreamState.StreamStatus.RUNNING;
                    Myself self = currentConference.getMyself();
                    if (self != null) {
                        StreamQuality.Priority[] qualities = new StreamQuality.Priority[] {
                                StreamQuality.Priority.HIGH,
                                StreamQuality.Priority.MEDIUM,
                                StreamQuality.Priority.LOW,
                        };
                        for (int i=0; i < 3; i++) {
                            LocalVideoTile stream = (LocalVideoTile) self.getStream(qualities[i]);
                            if (stream != null) {
                                stream.setStatus(status);
                            }
                        }
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVideoStreamReceived event) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Conference2 cur = (Conference2) getCurrentConference();
                if (cur != null) {
                    cur.getViewHelper().onStreamReceived(event.labelid);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventEncoderLevelChanged event) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Conference2 conf = (Conference2) getCurrentConference();
                if (conf != null) {
                    ResolutionStats.QualityLevel level;
                    int rl = event.levelAfter;
                    // Three thresholds give the same result: levels from 307200 up are GOOD, from
                    // 25344 to 307199 BAD, below that NONE; e.g. 500000 gives GOOD and 100000
                    // gives BAD.
                    if (rl >= 2073600) {
                        level = ResolutionStats.QualityLevel.GOOD;
                    } else if (rl >= 921600) {
                        level = ResolutionStats.QualityLevel.GOOD;
                    } else if (rl >= 307200) {
                        level = ResolutionStats.QualityLevel.GOOD;
                    } else if (rl >= 101376) {
                        level = ResolutionStats.QualityLevel.BAD;
                    } else if (rl >= 25344) {
                        level = ResolutionStats.QualityLevel.BAD;
                    } else {
                        level = ResolutionStats.QualityLevel.NONE;
                    }
                    applyConferenceState(conf, null, null, level);
                    Myself self = conf.getMyself();
                    if (self != null) {
                        self.setEncoderLevel(event.levelAfter);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventVideoSizeChanged event) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Conference2 conf = (Conference2) getCurrentConference();
                if (conf != null) {
                    conf.getViewHelper().onVideoSizeChanged(event.label, event.newSize);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventReselectVideoStream event) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Conference2 conf = (Conference2) getCurrentConference();
                if (conf != null) {
                    Set<StreamQuality> streams = conf.getViewHelper().reselect(event.label, event.action);
                    if (streams != null) {
                        ConfRequests.sendStreamStatus(conf, streams, null);
                        Conference.ConferenceEvent confEvent;
                        if (event.action == 1) {
                            confEvent = Conference.ConferenceEvent.RELOAD_STREAM_BY_QOS_UP;
                        } else {
                            confEvent = Conference.ConferenceEvent.RELOAD_STREAM_BY_QOS_DOWN;
                        }
                        conf.getEventDispatcher().propertyChanged(confEvent, Defaults.LOCAL, event.action);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventQosNotify event) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Conference2 conf = (Conference2) getCurrentConference();
                if (conf != null) {
                    Member mem;
                    if (event.issend == 1 || event.type == 0) {
                        mem = conf.getMyself();
                    } else {
                        mem = conf.getMemberById2(event.memberid);
                    }
                    if (mem != null) {
                        if (event.type == 1) {
                            // The event level chooses the stream priority; a missing stream is
                            // logged and posted as a StreamReport on the service bus instead of
                            // being updated.
                            VideoStream stream = mem.getStream(StreamQuality.Priority.fromValue(event.level));
                            if (stream == null) {
                                Logger.errorFormat("invalid stream: mid=%d, level=%d", mem.getMemberId(), event.level);
                                ServiceHolder.getInstance();
                                ServiceHolder.getEventBus().post(
                                        new StreamReport.Info(conf.getTitle(), mem.getName(), mem.getMemberId(), event.memberid, event.label, event.level));
                            } else {
                                stream.getResolutionStats().updateLossRate(event.loserate);
                                if (event.issend != 0 && !mem.isSelf()) {
                                    Logger.error("unexpected data");
                                }
                            }
                        } else if (event.type == 0) {
                            // For audio, issend picks the sending or the receiving channel of the
                            // member.
                            AudioDelayStats r = mem.getAudioChannel(event.issend != 0);
                            if (r != null) {
                                r.updateLossRate(event.loserate);
                            }
                        }
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final LinphoneManager.MessageEventTickerNotify event) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Conference2 conf = (Conference2) getCurrentConference();
                if (conf != null) {
                    Myself self = conf.getMyself();
                    if (self != null) {
                        // Type 1 records the delay on the received audio channel, any other type
                        // on the sent one.
                        boolean received = event.type == 1;
                        AudioDelayStats r = self.getAudioChannel(received);
                        r.recordDelay(event.delay);
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(final ConnectionStateHolder.ConnectionState state) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (state == ConnectionStateHolder.ConnectionState.CONNECTED) {
                    Conference conference = getCurrentConference();
                    if (conference != null && conference.getSelfMember() != null) {
                        Conference wconference = conference;
                        if (conference.getSelfMember().isJoined()) {
                            requestConference(wconference.getTitle(), null);
                        }
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(LoginApi.LoginStatusEvent data) {
        LoginApi.LoginStatus state = ServiceHolder.getInstance().getLoginService().getState();
        if (state == LoginApi.LoginStatus.LOGGED_OUT || state == LoginApi.LoginStatus.LOGGED_ON_OTHER_DEVICE) {
            Conference2 conference = (Conference2) getCurrentConference();
            if (conference != null) {
                endConference(conference);
            }
        }
    }

    /**
     * success chooses onStateChanged with the URI, otherwise onError with the user id alone.
     */
    final void notifyListeners(String uid, String callUri, boolean success) {
        for (ConferenceListener listener : copyListeners()) {
            try {
                if (success) {
                    listener.onStateChanged(uid, callUri);
                } else {
                    listener.onError(uid);
                }
            } catch (Exception e) {
                Logger.traceException(null, e);
            }
        }
    }

    @Override
    public boolean updateLayout(final Conference conference, final ConfMember locker,
                             Conference.LayoutMode layout, Boolean forHd,
                             Conference.RefreshInterval refreshInterval,
                             final List<ConfMember> firstScreens,
                             final List<ConfMember> secondScreens,
                             boolean isConf2) {
        // False when the user is unknown. Otherwise the layout is pushed to the locker's session
        // (the result is the push sender's answer), or with isConf2 sent as a SyncLayoutRequest
        // and reported as true whatever the server later answers.
        boolean result = false;
        ListItem selfInfo =  ServiceHolder.getInstance().getContacts().getSelf();
        if (selfInfo != null) {
            // startTime is static and rises by one per call, so sequence numbers keep growing from
            // the class load time; the first op gets that time plus 1.
            startTime += 1;
            LayoutOperation op = new LayoutOperation();
            op.seq = startTime;
            op.confId = conference.getTitle();
            op.target = null;
            op.source = null;
            op.body = new LayoutOperation.Body();
            op.body.uid = selfInfo.getId();
            op.body.mode = layout.getValue();
            op.body.forHd = forHd;
            // The refresh interval enum goes through EnumValueMap and must map to an Integer, or
            // this cast fails.
            op.body.refreshInterval = ((Integer) EnumValueMap.getValue(refreshInterval)).intValue();
            List<Long> first = new LinkedList<>();
            for (ConfMember mem : firstScreens) {
                first.add(mem.getSessionId());
            }
            op.body.firstScreens = first;
            List<Long> second = new LinkedList<>();
            for (ConfMember mem : secondScreens) {
                second.add(mem.getSessionId());
            }
            op.body.secondScreens = second;
            if (!isConf2) {
                JsonObject cmd = (JsonObject) Defaults.gson.toJsonTree(op);

                // locker is used only on this path; with isConf2 it may be null.
                result = ServiceHolder.getInstance().getPushSender().sendMessage(PushChannel.MessageType.MX_CONF_UI_LAYOUT, locker.getSessionId(), cmd);
            } else {
                List<String> first1 = new ArrayList<>();
                List<String> second2 = new ArrayList<>();

                // The conf2 request takes ids as strings, so the session ids are converted.
                for(Long member : op.body.firstScreens){
                    first1.add(String.valueOf(member));
                }
                for(Long member : op.body.secondScreens){
                    second2.add(String.valueOf(member));
                }
                RequestDispatcher.send(new SyncLayoutRequest(String.valueOf(op.confId),
                        String.valueOf(op.body.uid), String.valueOf(op.body.mode), op.body.forHd, op.body.refreshInterval, first1,second2
                        ));

                result = true;
            }
        }
        return result;
    }

    /**
     * Shared success path for creating and joining. Null data drops the conference with -3.
     * Otherwise the payload is applied and the outgoing call starts; a started call is attached
     * and success reported. If the user is unknown, nothing follows and the callback is not
     * called.
     */
    private void onConferenceCreated(final Conference2 conference, JsonObject data, ResultCallback callback) {
        if (data == null) {
            conferenceStore.remove(conference);
            if (callback != null) callback.onFailure(-3, null);
            return;
        }
        conferenceStore.applyPayload(conference, data);

        // The keeper is added before the call is placed, so it stays even when placing the call
        // fails.
        ConfPushManager.getInstance().addKeeper(conference.getTitle());
        ListItem self = ServiceHolder.getInstance().getContacts().getSelf();
        if (self != null) {
            long timeout = self.getId();
            LinphoneCall call = LinphoneManager.getInstance().newOutgoingCall(
                    timeout, conference.getSipAddress(), conference.getDisplayName(), true);
            if (call != null) {
                conferenceStore.applyCall(conference, call);

                if (callback != null) {
                    callback.onSuccess(data);
                }
            } else {
                Logger.error("init call failed!");
                // A failed call drops the conference and reports -2 only if no call is already
                // attached to it.
                if (conference.getCall() == null) {
                    conferenceStore.remove(conference);
                    if (callback != null) callback.onFailure(-2, null);
                }
            }
        }
    }

    /**
     * Created when the class is initialised, before startTime below gets its value; the
     * constructor does not read startTime.
     */
    private static final ConferenceManager instance = new ConferenceManager();

    // sequence number for layout operations, seeded with the start time
    private static long startTime = System.currentTimeMillis();

    /**
     * Repository changes: an active node added while listeners exist is invited with no result
     * callback; a removed node ends the matching conference.
     */
    private Repository.RepositoryListener callListener = new Repository.RepositoryListenerAdapter() {
        @Override
        public void onAdded(Node parent) {
            if (parent.isActive() && listeners.size() > 0) {
                callMember(parent.getSource(), null);
            }
        }

        @Override
        public void onRemoved(Node parent) {
            // joinConference returns null when no conference matches the node, and nothing is
            // ended then.
            Conference conference = joinConference(parent);
            if (conference != null) {
                endConference(conference);
            }
        }
    };
}
