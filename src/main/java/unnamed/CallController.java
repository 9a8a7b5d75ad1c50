/*
 * Contract for running the call side of one chat session: binding to and joining its conference,
 * reporting its state, syncing session status, handling proximity and releasing resources. The
 * nested classes are event payloads that the implementation posts on the default EventBus so that
 * screens can react without holding the controller.
 */
package unnamed;

import cn.com.dormetra.ui.fragment.ChatInputFragment;

import com.telvilix.mhsdk.conf.Conference;

/**
 * 封装会话调度相关功能
 * 以及绑定/解绑定会议
 */
public interface CallController {
    Conference getConference();

    /**
     * True when the conference looked up for this session belongs to this contact or group.
     */
    boolean isCurrentSession();

    void joinConference();

    ChatInputFragment.ConfController.ConfState getConferenceState();

    void bindConference();

    void release();

    void syncSessionStatus();

    void refreshParticipants();

    void updateGroupMemberName();

    void updateConfAuth();

    void disableProximity();

    void enableProximity();

    /**
     * Posted when the bound conference reports a session change; it carries both the controller
     * and the source conference.
     */
    final class SessionChangedEvent {
        public final CallController controller;
        public final Conference conference;

        SessionChangedEvent(CallController controller, Conference conference) {
            this.controller = controller;
            this.conference = conference;
        }
    }

    /**
     * Posted when a member whose camera is on becomes in-conference.
     */
    final class ConferenceJoinedEvent {}

    /**
     * Posted for state reports about this group session; message is null when the report was an
     * error.
     */
    final class SessionMessageEvent {
        public final String sessionId;
        public final String message;

        SessionMessageEvent(String sessionId, String message) {
            this.sessionId = sessionId;
            this.message = message;
        }
    }

    /**
     * The message is null when the no-argument constructor is used, as in the group-dismissed
     * path.
     */
    final class ErrorEvent {
        private String message;

        ErrorEvent() {
        }

        ErrorEvent(String message) {
            this.message = message;
        }

        public final String getMessage() {
            return message;
        }
    }

    final class ConferenceDisconnectedEvent {
        Conference conference;

        public ConferenceDisconnectedEvent(Conference conference) {
            this.conference = conference;
        }

        public final Conference getConference() {
            return conference;
        }
    }

    /**
     * Posted when a schedule change concerns this session's group.
     */
    final class CallSessionUpdatedEvent {}
}
