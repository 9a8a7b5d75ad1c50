/*
 * Declares the contract for a component that keeps conference state during a meeting: ready,
 * running, connected and active flags, the participant, speaker and online lists, selected and
 * pinned members, promotion and demotion, per-member join, leave and talk times, and stream
 * subscriptions. Alongside it sit small immutable holders: a success flag with a message, a
 * participant event, a one-flag event and three empty marker classes.
 */
package unnamed;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.StreamQuality;

import java.util.List;
import java.util.Set;

/**
 * 会议过程中，管理会议参与者信息，维护会议状态。
 */
public interface ConferenceManager {

    /**
     * 会议是否已经准备好
     */
    boolean isReady();


    boolean isRunning();

    boolean isConnected();

    /**
     * 设置会议是否暂停
     */
    void setActive(boolean enabled);

    /**
     * 返回当前的参与者
     */
    ConfMember getActiveParticipant();

    Conference.RefreshInterval getCurrentState();

    void setCurrentState(Conference.RefreshInterval state);

    /**
     * 返回所有参与者
     */
    List<ConfMember> getParticipants();

    /**
     * 返回所有发言者
     */
    List<ConfMember> getSpeakers();

    /**
     * 在线参与者
     */
    List<ConfMember> getOnlineParticipants();

    /**
     * 参与者是否选中
     */
    boolean isSelected(ConfMember participant);

    /**
     * 标识是否包含参与者
     */
    boolean containsParticipant(ConfMember participant);

    boolean updateParticipant(ConfMember participant, boolean notify);

    void setEnabled(boolean muted);

    /**
     * 参与者是否连接上了
     *
     * @param clientId 参与者
     */
    boolean isParticipantConnected(ConfMember clientId);

    /**
     * 提升参与者
     */
    void promoteParticipant(ConfMember participant);

    /**
     * 降低参与者的优先级
     */
    void demoteParticipant(ConfMember participant);

    /**
     * 重置所有数据
     */
    void reset();

    /**
     * 是否选中参与者？
     */
    boolean isPinned(ConfMember participant);

    void removeParticipant(ConfMember participant);

    /**
     * 重置source subscribe
     */
    void setSubscribedItems(Set<StreamQuality> subscribe);


    /**
     * 设置参与者
     */
    void setParticipants(List<ConfMember> participants);

    /**
     * 获取状态监听器
     */
    Conference.LayoutMode getStateListener();

    void setStateListener(Conference.LayoutMode listener);




    /**
     * 返回会议
     */
    Conference getConference();

    /**
     * 设置加入的时间
     */
    void setJoinTime(ConfMember member, long joinTime);

    /**
     * 设置离开时间
     */
    void setLeaveTime(ConfMember member, long leaveTime);

    /**
     * 获取加入时间
     */
    long getJoinTime(ConfMember member);

    /**
     * 获取讲话时间
     */
    long getTalkTime(ConfMember member);

    /**
     * Has no fields or methods, so instances carry nothing beyond their type; like every class
     * nested in an interface it is implicitly public and static.
     */
    final class EventMarker {
    }

    /**
     * 结果状态
     */
    final class StatusResult {
        /**
         * Both fields are final and set once by the constructor, which does not check message, so
         * getMessage returns exactly what was passed, null included.
         */
        private final boolean success;
        private final String message;

        public StatusResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * 会议会话事件
     */
    final class SessionEvent {
    }

    /**
     * 角色事件
     */
    final class RoleEvent {
    }

    /**
     * 参与者事件
     */
    final class ParticipantEvent {
        private final ConfMember participant;

        /**
         * Package-private, so only code in package unnamed can create this event, while
         * getParticipant is public; the participant is stored as given, without a null check.
         */
        ParticipantEvent(ConfMember participant) {
            this.participant = participant;
        }

        public ConfMember getParticipant() {
            return participant;
        }
    }

    /**
     * 带一个标志的事件
     */
    final class MuteEvent {
        /**
         * Set once in the constructor and exposed through isEnabled; there is no setter, so an
         * instance never changes.
         */
        private final boolean flag;

        public MuteEvent(boolean flag) {
            this.flag = flag;
        }

        public boolean isEnabled() {
            return flag;
        }
    }
}
