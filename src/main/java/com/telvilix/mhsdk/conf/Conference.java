/*
 * Public view of one conference: timing, ownership, lock, recording and live flags, member and
 * stream lookup, and layout. Members can be looked up by int member id or by long session id. The
 * nested enums map protocol integers through EnumValueMap: each constant registers its number in
 * its constructor, and fromValue looks a constant up by that number.
 */
package com.telvilix.mhsdk.conf;

import java.util.Set;

import unnamed.EnumValueMap;
import unnamed.Group;
import unnamed.Node;
import unnamed.PropertyKey;
import unnamed.Registrar;

public interface Conference extends Registrar {
    LayoutMode getLayoutMode();

    Long getStartTime();

    Long getEndTime();

    String getConferenceId();

    boolean isRecording();

    ConfMember getMemberById(int memberId);

    ConfMember getMemberByLongId(long sessionId);

    String getTitle();

    void setLocked(boolean locked);

    boolean isChairman(ConfMember member);

    Node getSession();

    void setRecording(boolean recording);

    boolean hasAppliedForFloor(ConfMember member);

    String getOwnerId();

    void setMuteAll(boolean mute);

    long getMemberTime(ConfMember member);

    Group getStreamInfo();

    void setAutoRecord(boolean autoRecord);

    boolean isLive();

    EncoderMember getLocalMember();

    boolean isStarted();

    boolean isEnded();

    ConfMember getSelfMember();

    ConfMember getHostMember();

    CallEndReason getEndReason();

    boolean isSelfChairman();

    int getMemberCount();

    int getSpeakerCount();

    ConfMember getActiveSpeaker();

    boolean isChairControl();

    boolean isVideoEnabled();

    boolean isAudioOnly();

    Member getRegistry();

    int getStreamCount();

    Set<ConfMember> getMembers();

    Set<Integer> getMemberIds();

    Set<Integer> getStreamIds();

    long getDuration();

    boolean isLocked();

    String getRoomName();

    /**
     * Marks this device as joining as the controlling member.
     */
    void setControlMode(boolean controlJoin);


    /**
     * Property keys used to announce conference-level state changes to listeners.
     */
    public static enum ConferenceEvent implements PropertyKey {
        APPLIED_FLOOR_MEMBERS,
        APPLIED_FLOOR_LIST_FOR_EDU,
        SPEAKING_LIST,
        TIMEOUT_WARNING,
        TIMEOUT_WARNING_CLEARED,
        SESSION_CHANGED,
        CONFERENCE_STATUS_CHANGED,
        CONFERENCE_CONNECTED,
        CONFERENCE_DISCONNECTED,
        PPT_SHARING_CHANGED,
        CONTROL_MODE_CHANGED,
        CALL_SPEAKER_CHANGED,
        RELOAD_STREAM_BY_QOS_UP,
        RELOAD_STREAM_BY_QOS_DOWN,
        CHAIRMAN_CAPTURED,
        ROSTRUM_CHANGED,
        CONTROLLER_CHANGED,
        CONTROLLED_LAYOUT_CHANGED,
        CONFERENCE_RECODE_STATE,
        CONFERENCE_LIVE_STATE,
        CONFERENCE_ALLOW_LOCAL_CONTROL
    }

    /**
     * TYPE_manually and TYPE_1BY1 take Integer.MAX_VALUE and Integer.MAX_VALUE - 1, so these two
     * numbers must not be reused for another constant.
     */
    public static enum RefreshInterval {
        TYPE_NO(0),
        TYPE_10S(10),
        TYPE_30S(30),
        TYPE_60S(60),
        TYPE_180S(180),
        TYPE_manually(2147483647),
        TYPE_1BY1(2147483646);

        private RefreshInterval(int value) {
            EnumValueMap.put(this, Integer.valueOf(value));
        }

        /**
         * Looks the constant up by its registered number, for example fromValue(30) gives
         * TYPE_30S.
         */
        public static RefreshInterval fromValue(int key) {
            return EnumValueMap.get(RefreshInterval.class, Integer.valueOf(key));
        }
    }

    /**
     * Numbers do not follow declaration order (GRID_2X2 is 4, SURROUND_6 is 6, GRID_3X3 is 9), so
     * convert through getValue and fromValue, never ordinal().
     */
    public static enum LayoutMode {
        PIP(0),
        TILE_1(1),
        TILE_2(2),
        TILE_3(3),
        SURROUND_6(6),
        SURROUND_8(8),
        SURROUND_10(10),
        GRID_2X2(4),
        GRID_3X3(9),
        GRID_4X4(16);

        private LayoutMode(int value) {
            EnumValueMap.put(this, Integer.valueOf(value));
        }

        /**
         * Unboxes the number registered in the constructor, for example SURROUND_6 gives 6.
         */
        public final int getValue() {
            return (Integer) EnumValueMap.getValue(this);
        }

        public static LayoutMode fromValue(int key) {
            return EnumValueMap.get(LayoutMode.class, Integer.valueOf(key));
        }
    }

    /**
     * Codes are grouped by hundreds: 1xx callee side, 2xx caller side, 3xx network and media, and
     * 999 for anything else.
     */
    public static enum CallEndReason {
        CALLEE_NO_ANSWER(100),
        CALLEE_NOT_REACHABLE(101),
        CALLEE_REJECT(102),
        CALLEE_BUSY(103),
        CALLEE_UNDER_CONTROL(104),
        CALLER_CANCEL(200),
        NETWORK(300),
        MEDIA_TIMEOUT(301),
        OTHER(999);

        private CallEndReason(int value) {
            EnumValueMap.put(this, Integer.valueOf(value));
        }

        /**
         * For example fromValue(103) gives CALLEE_BUSY.
         */
        public static CallEndReason fromValue(int key) {
            return EnumValueMap.get(CallEndReason.class, Integer.valueOf(key));
        }
    }

    public static enum ConferenceState {
        NOT_START,
        ONGOING,
        END
    }
}
