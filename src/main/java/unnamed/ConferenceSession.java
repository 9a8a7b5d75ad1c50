/*
 * Holds the in-conference state for one conference, found by group id, and turns its changes into
 * EventBus events and toasts. The constructor builds four listeners and looks up the conference
 * and its session from ConferenceSessionRegistry. It registers the listeners only while the
 * conference exists and has not ended, and release removes them and resets the session. Other
 * objects subscribe to this session through register/unregister, which go to a lazily created
 * Dispatcher. The remaining methods forward user actions such as stream requests, ending or muting
 * to the manager or the session.
 */
package unnamed;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;
import com.telvilix.mhsdk.conf.EncoderMember;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 管理单个会议的会中状态，并把会议变化转成事件发出。
 */
public final class ConferenceSession implements Registrar {

    /**
     * Created on the first register or unregister call rather than in the constructor. It is
     * transient, so it is left out of any serialized form.
     */
    private transient Dispatcher listenerDispatcher;

    private ConferenceManager2 confManager;

    private Conference conference;
    
    private ConferenceManager session;

    private ConferenceManager2.ConferenceListener confManagerListener;

    private BatchReceiver<Conference> conferenceListener;

    private BatchReceiver<ConfMember> sessionStatusListener;

    private KeyedReceiver<EncoderMember> encoderListener;

    /**
     * Stream info from the conference, taken at construction and refreshed on each
     * SESSION_CHANGED.
     */
    private Group speakerGroup;


    public ConferenceSession(String groupId) {
        encoderListener = new KeyedReceiver<EncoderMember>() {

            @Override
            public void onAdded(Registrar owner, Object key) {

            }

            @Override
            public void onPropertyChanged(Registrar owner, PropertyKey prop) {
                EncoderMember user = (EncoderMember) owner;
                // Builds the toast from the new resolution: 1080 gives "ultra HD", 720 "HD", VGA
                // "standard", and CIF or QCIF "low". NONE replaces the whole text with a notice
                // that upload bandwidth is short and video was turned off.
                if (prop == EncoderMember.EncoderEvent.ENCODER_CAPABILITY_CHANGED) {
                    String tip = "网络发生变化,您的画质被调整为：";
                    switch (user.getResolution()) {
                        case _1080:
                            tip += "超清";
                            break;
                        case _720:
                            tip += "高清";
                            break;
                        case VGA:
                            tip += "标清";
                            break;
                        case CIF:
                        case QCIF:
                            tip += "低清";
                            break;
                        case NONE:
                            tip = "上传带宽不足，为保证通话质量，您的视频已被关闭";
                            break;
                    }
                    ViewUtils.showToast(tip);
                }
            }

            @Override
            public void onRemoved(Registrar owner, Object key) {
            }
        };
        sessionStatusListener = new BatchReceiver<ConfMember>() {

            @Override
            public void onMapChanged(Registrar owner, MapChangeInfo changeInfo) {
                // Any change to a member's properties just asks subscribers to refresh.
                EventBus.getDefault().post(new ConferenceRefreshEvent());
            }

            @Override
            public void onCleared() {

            }
        };

        conferenceListener = new BatchReceiver<Conference>() {
            @Override
            public void onMapChanged(Registrar owner, MapChangeInfo changeInfo) {
                Conference ci = (Conference) owner;
                for (Map.Entry<PropertyKey, MapChangeInfo.Change> entry : changeInfo.entries()) {
                    PropertyKey prop = entry.getKey();
                    Logger.debug(prop);
                    // Each changed key in the batch is checked on its own; keys not listed here
                    // are only logged.
                    if (prop == Conference.ConferenceEvent.TIMEOUT_WARNING) {
                        // Both timeout events pass the conference title as their id; true marks
                        // the warning and false its clearing.
                        EventBus.getDefault().post(new TimeoutWarningEvent(true, ci.getTitle()));
                    } else if (prop == Conference.ConferenceEvent.TIMEOUT_WARNING_CLEARED) {
                        EventBus.getDefault().post(new TimeoutWarningEvent(false, ci.getTitle()));
                    } else if (prop == Conference.ConferenceEvent.APPLIED_FLOOR_MEMBERS) {
                        EventBus.getDefault().post(new ConferenceRefreshEvent());
                    } else if (prop == Conference.ConferenceEvent.SESSION_CHANGED) {
                        speakerGroup = ci.getStreamInfo();
                        Set<ConfMember> allOnlineMembers = ci.getMembers();
                        Set<Long> removedMemberIds = new HashSet<>();
                        // Collects the session ids of members whose camera is off and who are not
                        // in the conference, then posts them as one MemberIdsEvent; the set may be
                        // empty.
                        for (ConfMember member : allOnlineMembers) {
                            if (!member.isCameraOn() && !member.isInConference()) {
                                removedMemberIds.add(member.getSessionId());
                            }
                        }
                        EventBus.getDefault().post(new MemberIdsEvent(removedMemberIds));
                    } else if (prop == Conference.ConferenceEvent.PPT_SHARING_CHANGED) {
                        EventBus.getDefault().post(new PptSharingEvent());
                    } else if (prop == Conference.ConferenceEvent.CONTROL_MODE_CHANGED) {
                        // Mode changes on an ended conference are ignored. Otherwise subscribers
                        // refresh, and a toast says whether the meeting is now in controlled or
                        // free speaking mode.
                        if(!ci.isEnded()) {
                            EventBus.getDefault().post(new ConferenceRefreshEvent());
                            if(ci.isChairControl()) {
                                ViewUtils.showToast("会议已切换为控制发言模式");
                            }else {
                                ViewUtils.showToast("会议已切换为自由发言模式");
                            }
                        } 
                    } else if (prop == Conference.ConferenceEvent.RELOAD_STREAM_BY_QOS_UP) {
                        ViewUtils.showToast("已根据网络情况上调视频质量");
                    } else if (prop == Conference.ConferenceEvent.RELOAD_STREAM_BY_QOS_DOWN) {
                        ViewUtils.showToast("已根据网络情况下调视频质量");
                    } else if (prop == Conference.ConferenceEvent.CONFERENCE_DISCONNECTED) {
                        EventBus.getDefault().post(new ConferenceDisconnectedEvent(ci.getTitle()));
                    } else if (prop == Conference.ConferenceEvent.CONFERENCE_ALLOW_LOCAL_CONTROL) {
                        // Reports the recording flag and the conference id as a StatusResult.
                        EventBus.getDefault().post(new ConferenceManager.StatusResult(ci.isRecording(), ci.getConferenceId()));
                    }
                }
            }

            @Override
            public void onCleared() {
                // Clearing the map also triggers a refresh.
                EventBus.getDefault().post(new ConferenceRefreshEvent());
            }
        };

        confManagerListener = new ConferenceManager2.ListenerAdapter() {
            @Override
            public void onSpeakerChanged(boolean podiumMode) {
                super.onSpeakerChanged(podiumMode);
                EventBus.getDefault().post(new ConferenceRefreshEvent());
            }
        };

        confManager = ServiceHolder.getInstance().getSettingsStore();
        // A missing conference is only logged. session then stays null, so setLocalMute and
        // getSession depend on a conference having been found.
        conference = confManager.findConference(groupId);
        if(conference == null){
            Logger.debug("conference null ", groupId);
        } else {
            session = ConferenceSessionRegistry.getInstance().getSessionByConference(conference);
        }

        // isValid also rejects an ended conference, so a conference that is found but ended gets a
        // session but no listeners.
        if (isValid()) {
            conference.register(conferenceListener, ThreadMode2.MAIN, 100);
            conference.register(sessionStatusListener, ThreadMode2.MAIN, 100);
            conference.register(encoderListener, ThreadMode2.MAIN, 100);
            confManager.addListener(confManagerListener);
            ConfMember localMember = conference.getLocalMember();
            // Passes the cached camera availability and whether the local member's video is
            // enabled, counting a missing local member as enabled.
            confManager.updateFlags(conference, CameraChecker.getCachedAvailable(), (localMember == null || localMember.isVideoEnabled()));
            speakerGroup = conference.getStreamInfo();

        } else {
            Logger.warn("conference is invalid.");
        }
    }

    public boolean isValid() {
        return conference != null && !conference.isEnded();
    }

    private Dispatcher getDispatcher() {
        if (listenerDispatcher == null) {
            listenerDispatcher = new Dispatcher(this);
        }
        return listenerDispatcher;
    }

    @Override
    public void register(ConferenceListener l, ThreadMode2 mode, long interval) {
        getDispatcher().subscribe(l, mode, interval);
    }

    @Override
    public void unregister(ConferenceListener l) {
        getDispatcher().unsubscribe(l);
    }

    public Conference getConference() {
        return conference;
    }

    public Group getSpeakerGroup() {
        return speakerGroup;
    }

    public void release() {
        // Runs whenever a conference was found, including an ended one. The session is reset and
        // its subscribed items are set to null.
        if (conference != null) {
            confManager.removeListener(confManagerListener);
            conference.unregister(conferenceListener);
            conference.unregister(sessionStatusListener);
            conference.unregister(encoderListener);
            if (session != null) {
                session.reset();
                session.setSubscribedItems(null);
            }     
        }
    }

    /**
     * Returns the manager's isMicMuted value.
     */
    public boolean isRunning() {
        return confManager.isMicMuted();
    }

    public void updateMembers(Set<Long> memberIds, RequestCallbacks.ResultCallback callback) {
        // Streams are always requested through the manager. When the conference is not live, the
        // same ids are also posted at once as a MemberIdsEvent.
        confManager.requestStreams(conference, memberIds, callback);
        if(!conference.isLive()) {
            EventBus.getDefault().post(new MemberIdsEvent(memberIds));
        }
    }

    public void leaveConference() {
        // Forwards to the manager's endConference for this conference.
        confManager.endConference(conference);
    }

    public void endConference() {
        // A chairman's request goes straight through. Anyone else is blocked with a toast while
        // the host member is present and in the conference.
        if (conference.isSelfChairman()) {
            confManager.setConference(conference);
        } else {
            ConfMember member = conference.getHostMember();
            boolean isHostInFloor = member != null && member.isInConference();
            if (isHostInFloor) {
                ViewUtils.showToast("主席已入会，无法结束会议");
            } else {
                confManager.setConference(conference);
            }
        }
    }

    public void setLocalMute(boolean enabled) {
        // Requires a conference found at construction; session is null otherwise.
        session.setEnabled(enabled);
    }

    /**
     * 获取当前会议对应的session。
     */
    public ConferenceManager getSession() {
        return session;
    }

    

    /**
     * 发言权状态
     */
    public enum SpeakRight {
        SPEAKING,
        HAS_SPEAK_RIGHT,
        NO_SPEAK_RIGHT
    }

    public final class PptSharingEvent {
    }

   

    public final class ConferenceRefreshEvent {
    }

    /**
     * Carries session ids, both for members dropped on SESSION_CHANGED and for the ids passed to
     * updateMembers.
     */
    public final class MemberIdsEvent {
        private final Set<Long> memberIds;

        MemberIdsEvent(Set<Long> set) {
            memberIds = set;
        }

        public Set<Long> getMemberIds() {
            return memberIds;
        }
    }

    /**
     * Holds the conference title, stored under the name conferenceId.
     */
    public final class ConferenceDisconnectedEvent {
        private final String conferenceId;


        ConferenceDisconnectedEvent(String id) {
            conferenceId = id;
        }

        public String getConferenceId() {
            return conferenceId;
        }
    }

    public final class TimeoutWarningEvent {
        private final boolean warning;
        private final String conferenceId;

        TimeoutWarningEvent(boolean warning, String id) {
            this.warning = warning;
            this.conferenceId = id;
        }

        public boolean isWarning() {
            return warning;
        }

        public String getConferenceId() {
            return conferenceId;
        }
    }

    public final static class ConferenceFlagEvent {
        private final boolean flag;

        ConferenceFlagEvent(boolean flag) {
            this.flag = flag;
        }

        public boolean getFlag() {
            return flag;
        }
    }
    
}
