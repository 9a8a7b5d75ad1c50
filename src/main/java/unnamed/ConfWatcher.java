/*
 * Bridges conference callbacks to the default EventBus and to the session's online member list.
 * The constructor registers two listeners on the conference. One turns member add and remove into
 * promote and demote calls on the session, plus a left event. The other turns member status and
 * video status changes into status events. Floor changes are found by comparing a snapshot of
 * member ids with the conference's current ids and posting one added or removed event per
 * difference. unregister detaches both listeners and clears the snapshot.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.ConfMember.MemberProperty;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.Conference.ConferenceEvent;
import com.telvilix.mhsdk.conf.ConferenceManager2;

public final class ConfWatcher
{
    public ConfWatcher(ConferenceManager session)
    {
        confState = session;
        conference = confState.getConference();
        confManager = ServiceHolder.getInstance().getSettingsStore();
        // Both listeners are registered with the same arguments; unregister removes them again.
        conference.register(conferenceListener, ThreadMode2.MAIN, 100);
        conference.register(statusListener, ThreadMode2.MAIN, 100);
        // Initial floor snapshot that the APPLIED_FLOOR_MEMBERS handler compares against.
        floorMemberIds = conference.getMemberIds();
    }

    public final void unregister()
    {
        if (conference != null)
        {
            conference.unregister(conferenceListener);
            conference.unregister(statusListener);
        }
        // The snapshot is static, so clearing it here affects every watcher.
        floorMemberIds.clear();
    }

    public final boolean isConnected() {
        return confManager.isMicMuted();
    }

    public final void refreshFloorMembers() {
        floorMemberIds = conference.getMemberIds();
    }

    public final void showMemberList() {
        ParticipantSorter sorter = new ParticipantSorter(confState);
        sorter.sortAllParticipants();
    }

    // *********************************

    public final class FloorEvent
    {
        /**
         * Posted once per member id whose floor membership changed; added is false for an id that
         * left the set.
         */
        private final int memberId;
        private final boolean added;

        FloorEvent(int id, boolean isAdded)
        {
            this.memberId = id;
            this.added = isAdded;
        }

        public int getMemberId() { return memberId; }
        public boolean isAdded() { return added; }
    }

    public final class MemberStatusEvent
    {
        private final int memberId;

        MemberStatusEvent(int id)
        {
            this.memberId = id;
        }

        public int getMemberId() { return memberId; }
    }

    public final class MemberLeftEvent
    {
        private final Long userId; // 退出成员

        MemberLeftEvent(Long member) {
            userId = member;
        }

        public Long getUserId() {
            return userId;
        }
    }

    /**
     * Static snapshot of floor member ids, shared by all watchers and replaced after each floor
     * comparison and by refreshFloorMembers.
     */
    private static Set<Integer> floorMemberIds = new HashSet<>();

    private ConferenceManager confState;
    private Conference conference;
    private ConferenceManager2 confManager;


    private KeyedReceiver<ConfMember> statusListener = new KeyedReceiver<ConfMember>()
    {
        @Override
        public void onAdded(Registrar reg, Object key)
        {
        }

        @Override
        public void onRemoved(Registrar reg, Object key)
        {
        }

        @Override
        public void onPropertyChanged(Registrar owner, PropertyKey key)
        {
            ConfMember changed = (ConfMember) owner;
            // Only STATUS and VIDEO_STATUS changes post an event, and both carry just the member
            // id; other keys are ignored.
            if (key == MemberProperty.STATUS) {
                EventBus.getDefault().post(new MemberStatusEvent(changed.getMemberId()));
            } else if (key == MemberProperty.VIDEO_STATUS) {
                EventBus.getDefault().post(new MemberStatusEvent(changed.getMemberId()));
            }
        }
    };


    private KeyedReceiver<Conference> conferenceListener = new KeyedReceiver<Conference>()
    {
        @Override
        public void onRemoved(Registrar reg, Object key)
        {
            // A member that left is removed from the session's online list, and onAdded adds a
            // new one.
            if (key instanceof ConfMember)
            {
                confState.demoteParticipant((ConfMember) key);
                // 成员退出会议返回给界面新的成员列表
                EventBus.getDefault().post(new MemberLeftEvent(((ConfMember) key).getSessionId()));
            }
        }

        @Override
        public void onAdded(Registrar reg, Object key)
        {
            if (key instanceof ConfMember) {
                ConfMember item = (ConfMember) key;
                confState.promoteParticipant(item);
            }
        }

        @Override
        public void onPropertyChanged(Registrar owner, PropertyKey key)
        {
            Conference conference = (Conference) owner;

            if (key == ConferenceEvent.APPLIED_FLOOR_MEMBERS)
            {
                // 获取变更人的成员ID
                Set<Integer> changed = new HashSet<>(conference.getMemberIds());
                // 与原来的成员不一致
                Set<Integer> intersection = new HashSet<>();
                // Worked example: snapshot {1,2,3}, current {2,3,4}. The intersection is {2,3}.
                // Removing it leaves {1} in the snapshot and {4} in changed, so
                // FloorEvent(1,false) and FloorEvent(4,true) are posted.
                intersection.addAll(floorMemberIds);
                intersection.retainAll(changed);

                // removeAll changes the snapshot set in place; it is replaced at the end of this
                // block.
                floorMemberIds.removeAll(intersection);
                changed.removeAll(intersection);


                for (int oldId : floorMemberIds) {
                    EventBus.getDefault().post(new FloorEvent(oldId, false));
                }

                for (int newId : changed) {
                    EventBus.getDefault().post(new FloorEvent(newId, true));
                }
                // Takes a fresh snapshot for the next comparison, since the one above has lost its
                // unchanged ids.
                floorMemberIds = conference.getMemberIds();
            }

        }
    };
}
