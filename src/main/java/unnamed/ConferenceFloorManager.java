/*
 * Turns conference and member change notifications into EventBus events and toasts for floor
 * (speaking) management, and sorts members for display. When the session has a conference, the
 * constructor registers two receivers on that conference and an ended-listener on the manager from
 * ServiceHolder. release removes all three and clears the shared id set. The member receiver posts
 * join/leave messages, speaking-list, layout and floor-sort events, and the status receiver reacts
 * to per-member status, video and presence changes. appliedFloorIds is static, so every instance
 * reads and replaces the same snapshot of ids.
 */
package unnamed;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发言管理通知管理器
 */
public final class ConferenceFloorManager {

    /**
     * Last snapshot of ids from getMemberIds, compared with the next snapshot to find ids that
     * appeared or disappeared. Because it is static, all instances share it, and the constructor,
     * refreshFloorIds and each APPLIED_FLOOR_MEMBERS change overwrite it.
     */
    private static Set<Integer> appliedFloorIds = new HashSet<>();
    private BatchReceiver<ConfMember> statusListener = new BatchReceiver<ConfMember>() {
        @Override
        public void onMapChanged(Registrar owner, MapChangeInfo changeInfo) {
            // The owner is the member whose properties changed. Each changed key in the batch is
            // handled on its own, so one batch carrying both STATUS and IN_CONF posts a sort event
            // and a join/leave message.
            ConfMember user = (ConfMember) owner;
            for (Map.Entry<PropertyKey, MapChangeInfo.Change> entry : changeInfo.entries()) {
                if (entry.getKey() == ConfMember.MemberProperty.STATUS) {
                    Logger.debug(user.isInConference());
                    EventBus.getDefault().post(new FloorSortEvent(SortAction.IN_CONF_STATUS_SORT, user));

                } else if (entry.getKey() == ConfMember.MemberProperty.VIDEO_STATUS) {
                    // A message is posted only when video is turned off; the VIDEO_STATUS sort
                    // event below is posted either way.
                    if (!user.isVideoEnabled()) {
                        String desc = user.getDisplayName() + "视频已关闭";
                        EventBus.getDefault().post(new ConferenceMessageEvent(MessageCategory.COMMON, desc));
                    }
                    EventBus.getDefault().post(new FloorSortEvent(SortAction.VIDEO_STATUS, user));
                } else if (entry.getKey() == ConfMember.MemberProperty.IN_CONF) {
                    String desc = "";
                    // The text comes from the member's current isInConference value: "joined the
                    // meeting" when true, "left the meeting" when false.
                    if (user.isInConference()) {
                        desc = user.getDisplayName() + "加入" + "会议";
                    } else {
                        desc = user.getDisplayName() + "离开" + "会议";
                    }
                    EventBus.getDefault().post(new ConferenceMessageEvent(MessageCategory.COMMON, desc));
                }
            }
        }

        @Override
        public void onCleared() {

        }
    };

    private KeyedReceiver<Conference> memberListener = new KeyedReceiver<Conference>() {

        @Override
        public void onRemoved(Registrar owner, Object key) {
            // Keys that are not ConfMember are ignored, so no message is posted for them.
            if (key instanceof ConfMember) {
                ConfMember user = (ConfMember) key;
                String desc = user.getDisplayName() + "离开会议群";
                EventBus.getDefault().post(new ConferenceMessageEvent(MessageCategory.COMMON, desc));
            }
        }

        @Override
        public void onAdded(Registrar owner, Object key) {
            if (key instanceof ConfMember) {
                ConfMember user = (ConfMember) key;
                String desc = user.getDisplayName() + "已加入会议群";
                EventBus.getDefault().post(new ConferenceMessageEvent(MessageCategory.COMMON, desc));
            }
        }

        @Override
        public void onPropertyChanged(Registrar owner, PropertyKey prop) {
            Conference source = (Conference) owner;
            if (prop == Conference.ConferenceEvent.SPEAKING_LIST) {
                EventBus.getDefault().post(new SpeakingListEvent());
            } else if (prop == Conference.ConferenceEvent.APPLIED_FLOOR_MEMBERS) {
                // Finds the ids present in only one of the two snapshots. Example: old {1,2,3} and
                // new {2,3,4} give the intersection {2,3}, which is removed from both, leaving
                // appliedFloorIds {1} and newApplyFloorIds {4}, so sort events go out for members
                // 1 and 4 only.
                Set<Integer> newApplyFloorIds = new HashSet<>(source.getMemberIds());
                Set<Integer> intersection = new HashSet<>();
                intersection.addAll(appliedFloorIds);
                intersection.retainAll(newApplyFloorIds);
                appliedFloorIds.removeAll(intersection);
                newApplyFloorIds.removeAll(intersection);
                // Ids with no member, or whose member fails isInConference, are skipped without an event.
                for (int id : appliedFloorIds) {
                    ConfMember user = conference.getMemberById(id);
                    if (user != null && user.isInConference()) {
                        EventBus.getDefault().post(new FloorSortEvent(SortAction.APPLY_FLOOR_SORT, user));
                    }
                }
                for (int id : newApplyFloorIds) {
                    ConfMember user = conference.getMemberById(id);
                    if (user != null && user.isInConference()) {
                        EventBus.getDefault().post(new FloorSortEvent(SortAction.APPLY_FLOOR_SORT, user));
                    }
                }
                // Replaces the snapshot with the source's current ids so the next change is
                // compared against this one.
                appliedFloorIds = source.getMemberIds();
            } else if (prop == Conference.ConferenceEvent.CALL_SPEAKER_CHANGED) {
                // Nothing happens without a member or outside chair-control mode. TAKE_FLOOR_SORT is
                // posted whether or not a toast was shown.
                ConfMember user = conference.getRegistry();
                if (user != null && conference.isChairControl()) {
                    if (user.isMuted()) {
                        // For a muted member the toast reads "has cancelled speaking", addressed
                        // as "you" when isCameraOn is true and by display name otherwise.
                        String tips = String.format("%s已取消发言", user.isCameraOn() ? "您" : user.getDisplayName());
                        ViewUtils.showToast(tips);
                    } else {
                        // Wording depends on whether the host member exists and is in the
                        // conference: "the chair has called on" when true, "has allowed" when
                        // false.
                        ConfMember local = conference.getHostMember();
                        boolean hostInConference = local != null && local.isInConference();
                        String tips = "";
                        // No toast is shown when the member is already the session's active
                        // participant.
                        if (user != confSession.getActiveParticipant() && !user.isMuted()) {
                            if (user.isCameraOn()) {
                                tips = (hostInConference ? "主席已点名" : "已允许") + "您发言并已在其他与会人的大屏显示";
                            } else {
                                // For another member the sentence names that member and says that
                                // "you" (when the local side is chairman) or "the chair" called on
                                // them and switched them to the big screen.
                                String pre = conference.isSelfChairman() ? "您" : "主席";
                                tips = hostInConference ? pre + "已点名" + user.getDisplayName() + "发言并已经切换到大屏显示"
                                        : "已允许" + user.getDisplayName() + "发言并已经切换到大屏显示";

                            }
                            ViewUtils.showToast(tips);
                        }
                    }
                    EventBus.getDefault().post(new FloorSortEvent(SortAction.TAKE_FLOOR_SORT, user));
                }
            } else if (prop == Conference.ConferenceEvent.CONTROLLED_LAYOUT_CHANGED) {
                EventBus.getDefault().post(new ControlledLayoutEvent());
            }
        }
    };

    private ConferenceManager2.ConferenceListener missCallListener = new ConferenceManager2.ListenerAdapter() {
        @Override
        public void onConferenceEnded(Conference conference) {
            super.onConferenceEnded(conference);
            // Posts a MISS_CALL message carrying the ended conference's room name.
            EventBus.getDefault().post(new ConferenceMessageEvent(MessageCategory.MISS_CALL, conference.getRoomName()));
        }
    };
    private ConferenceManager confSession;
    private ConferenceManager2 confManager;
    private Conference conference;

    public ConferenceFloorManager(ConferenceManager confSession) {
        this.confSession = confSession;
        // Everything below depends on the session having a conference. Without one, no receivers
        // are registered and confManager stays null, which release checks.
        conference = confSession.getConference();
        if (conference != null) {
            confManager = ServiceHolder.getInstance().getSettingsStore();
            confManager.addListener(missCallListener);
            conference.register(memberListener, ThreadMode2.MAIN, 100);
            conference.register(statusListener, ThreadMode2.MAIN, 100);
            // Seeds the shared snapshot so the first APPLIED_FLOOR_MEMBERS change is compared
            // against the ids at construction time.
            appliedFloorIds = conference.getMemberIds();
        }

    }

    /**
     * 按类型排序成员，去掉自己，第一个之后只保留固定的成员
     *
     * @param maxCount 最多取多少个
     * @return 排序后的集合
     */
    public List<ConfMember> sortMembers(SortAction sortAction, ConfMember clickedMember, int maxCount) {
        // Sorting is delegated to ParticipantSorter with the max count; this method only filters
        // its result.
        ParticipantSorter helper = new ParticipantSorter(confSession);
        helper.setMaxParticipants(maxCount);
        List<ConfMember> mList = helper.sortByType(sortAction, clickedMember);
        Iterator<ConfMember> iterator = mList.iterator();

        // Removes every member whose isSelf is true, using the iterator so the list can shrink
        // while it is walked.
        while (iterator.hasNext()) {
            ConfMember user = iterator.next();
            if (user.isSelf()) {
                iterator.remove();
            }
        }
        // After self is removed, keeps index 0 plus any later member the session reports as
        // pinned. Example: [A, B, C] with only C pinned becomes [A, C]; an empty list is returned
        // as is.
        if (mList.size() > 0) {
            List<ConfMember> tempItems = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                if (i > 0) {
                    if (!confSession.isPinned(mList.get(i))) {
                        tempItems.add(mList.get(i));
                    }
                }
            }
            mList.removeAll(tempItems);
        }

        return mList;
    }

    /**
     * Resets the shared snapshot to the conference's current ids. It needs a conference, since the
     * field is not null-checked here.
     */
    public void refreshFloorIds() {
        appliedFloorIds = conference.getMemberIds();
    }

    /**
     * Both unregister steps are null-guarded, so this also runs for an instance built without a
     * conference. Clearing the static set affects every instance.
     */
    public void release() {
        if (conference != null) {
            conference.unregister(statusListener);
            conference.unregister(memberListener);
        }
        if (confManager != null) {
            confManager.removeListener(missCallListener);
        }
        appliedFloorIds.clear();
    }

    public final class SpeakingListEvent {
    }

    public final class ControlledLayoutEvent {
    }

    public final class FloorSortEvent {
        private ConfMember member;
        private SortAction type;

        FloorSortEvent(SortAction type, ConfMember user) {
            this.type = type;
            this.member = user;
        }

        public ConfMember getMember() {
            return member;
        }

        public SortAction getType() {
            return type;
        }
    }

    /**
     * Text for the user, tagged with a category; MISS_CALL messages carry a room name rather than
     * a sentence.
     */
    public final class ConferenceMessageEvent {
        private String message;
        private MessageCategory category;

        ConferenceMessageEvent(MessageCategory category, String message) {
            this.message = message;
            this.category = category;
        }

        public MessageCategory getCategory() {
            return category;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum MessageCategory {
        COMMON,
        ALARM,
        MISS_CALL,
    }

}
