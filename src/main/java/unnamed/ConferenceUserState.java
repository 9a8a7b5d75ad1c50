/*
 * A read-only view of one conference member's state for display, covering call and speaking
 * status, role, media flags, network quality and stream state. It also has bindSession, which
 * takes a member, a conference and a priority. Extending Registrar lets an implementation accept
 * listeners.
 */
package unnamed;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.StreamQuality;
import com.telvilix.mhsdk.conf.VideoConfig;

/**
 * 会议中成员的状态。
 */
public interface ConferenceUserState extends Registrar {

    enum SpeakStatus {
        IS_MUTED,               // 麦克风关闭
        IS_TALKING,             // 正在说话
        IS_SILENT,              // 无说话声音
        NONE_STATUS             // 无说话状态
    }

    /**
     * Values returned by getRole.
     */
    enum ConferenceRole {
        ChairMan,
        Assistant,
        OrdinaryMan
    }

    /**
     * Values returned by getStreamStatus.
     */
    enum ConferenceRunState {
        RUNNING,
        LOADING,
        NONE
    }

    String getDisplayName();

    ConfMember getCall();

    /**
     * 呼叫状态
     */
    ConfMember.MemberStatus getCallStatus();

    /**
     * 说话状态
     */
    SpeakStatus getSpeakStatus();


    /**
     * 身份
     */
    ConferenceRole getRole();

    /**
     * 是否举手的状态
     */
    boolean isApplyFloor();

    boolean isMicMuted();

    /**
     * 是否被锁定
     */
    boolean isLocked();

    /**
     * 是否存在摄像头。
     */
    boolean isCameraExists();

    /**
     * 视频是否可用
     */
    boolean isVideoOk();

    boolean isVideoTurnedOn();

    boolean isLocalNetBad();

    boolean isRemoteLoserateHigh();

    VideoConfig.VideoResolution getVideoSize();

    ConferenceRunState getStreamStatus();

    StreamQuality.Priority getParticipant();


    void bindSession(ConfMember userId, Conference ci, StreamQuality.Priority memberDetail);
}
