package com.telvilix.mhsdk.conf;

import java.util.HashMap;

import unnamed.ConferenceListener;
import unnamed.Dispatcher;
import unnamed.Logger;
import unnamed.ThreadMode2;

/**
 * A participant of a Conference2: the user id (session id) and the member id the server gives,
 * updated from member frames (ConferMember). The flag word "vs" holds 4 = speaking off, 8 = video
 * off and the quality level in the lowest two bits. Property changes go out through the member's
 * dispatcher, whose child is the conference's.
 */
class Member implements EncoderMember {
    private final Conference2 conference;
    private final long uid;
    private int memberId;
    private String name;
    private boolean muted = false;
    private long joinTime = 0L;
    private final long seenAt = System.currentTimeMillis();
    private boolean online = false;
    private int flags = 0;
    private String cause;
    private String memberType;
    private boolean inviting = false;
    private int encoderLevel = 0;
    private String hangupReason;

    private transient Dispatcher dispatcher;
    private final HashMap<StreamQuality.Priority, VideoStream> streams = new HashMap<>();
    private MediaStatsHost uplink;
    private MediaStatsHost downlink;

    Member(Conference2 conference, long uid, Integer memberId, String name) {
        this.conference = conference;
        this.uid = uid;
        this.memberId = memberId == null ? -1 : memberId;
        this.name = name == null ? "" : name;
    }

    @Override
    public String toString() {
        return "[mbr:" + uid + "/" + memberId + "]";
    }

    final Conference2 getConference() {
        return conference;
    }

    @Override
    public boolean isSelf() {
        return false;
    }

    /**
     * True only for the local member, whose camera this device drives.
     */
    @Override
    public boolean isCameraOn() {
        return false;
    }

    @Override
    public final long getSessionId() {
        return uid;
    }

    @Override
    public final int getMemberId() {
        return memberId;
    }

    @Override
    public final String getDisplayName() {
        return name;
    }

    final String getName() {
        return name;
    }

    @Override
    public final String getNickname() {
        return name;
    }

    @Override
    public final boolean isMuted() {
        return muted;
    }

    @Override
    public final long getJoinTime() {
        return joinTime;
    }

    /**
     * Join order: the join time the server gave, else the time this member was first seen here.
     */
    final Long getJoinTime2() {
        return joinTime > 0 ? joinTime : seenAt;
    }

    @Override
    public final boolean isOnline() {
        return online;
    }

    @Override
    public final String getCause() {
        return cause;
    }

    final int getFlags() {
        return flags;
    }

    final void setFlags(int flags) {
        this.flags = flags;
    }

    boolean hasAudio() {
        return (flags & 4) == 0;
    }

    @Override
    public boolean hasVideo() {
        return (flags & 8) == 0;
    }

    /**
     * Video enabled and sent at some quality.
     */
    @Override
    public final boolean isVideoOn() {
        return (flags & 8) == 0 && (flags & 3) != 0;
    }

    /**
     * Video enabled for this member.
     */
    @Override
    public final boolean isVideoEnabled() {
        return (flags & 8) == 0;
    }

    /**
     * In the conference: the server reports the member online.
     */
    @Override
    public final boolean isInConference() {
        return getStatus() == MemberStatus.IN_CONF;
    }

    /**
     * Known to the server (it has a member id) and online.
     */
    @Override
    public final boolean isJoined() {
        return memberId >= 0 && online;
    }

    @Override
    public final boolean isSpeaking() {
        return conference.getStreamIds().contains(memberId);
    }

    /**
     * Has applied for the floor.
     */
    @Override
    public final boolean isHandRaised() {
        return conference.hasAppliedForFloor(this);
    }

    /**
     * Online is IN_CONF; otherwise INVITING while being called, else the cause the server gave
     * (cause "BUSY" is NOT_IN_CONF_BUSY, ...), NOT_IN_CONF_NORMAL when there is none.
     */
    @Override
    public final MemberStatus getStatus() {
        if (online) {
            return MemberStatus.IN_CONF;
        }
        if (inviting || "INVITING".equals(cause)) {
            return MemberStatus.INVITING;
        }
        if (cause != null && cause.length() > 0) {
            // A cause may name who caused it after '@', e.g. "KICK_FROM_CONFER@42".
            int at = cause.indexOf('@');
            try {
                return MemberStatus.valueOf("NOT_IN_CONF_" + (at < 0 ? cause : cause.substring(0, at)));
            } catch (IllegalArgumentException e) {
                Logger.debug("unknown cause", cause);
            }
        }
        return MemberStatus.NOT_IN_CONF_NORMAL;
    }

    final void setInviting(boolean inviting) {
        if (this.inviting != inviting) {
            this.inviting = inviting;
            getEventDispatcher().resetProperty(MemberProperty.STATUS);
        }
    }

    final void setInConference(boolean inConference) {
        if (this.online != inConference) {
            this.online = inConference;
            getEventDispatcher().resetProperty(MemberProperty.IN_CONF);
            getEventDispatcher().resetProperty(MemberProperty.STATUS);
        }
    }

    final void setHangupReason(String hangupReason) {
        this.hangupReason = hangupReason;
    }

    @Override
    public final String getLeaveReason() {
        if (hangupReason != null) {
            return hangupReason;
        }
        return cause == null ? "" : cause;
    }

    @Override
    public final boolean isConnected() {
        return online;
    }


    /**
     * Takes every value the frame carries; absent values keep the current ones. A frame that
     * says whether the member is online, or why not, ends the local inviting state. Each property
     * that changed is reported to the listeners under its own key (IN_CONF, STATUS, MUTE,
     * VIDEO_STATUS), as they key on them.
     */
    final void applyUpdate(ConferMember update) {
        boolean wasOnline = online;
        MemberStatus wasStatus = getStatus();
        boolean wasMuted = muted;
        int wasFlags = flags;
        applyFrame(update);
        if (wasOnline != online) {
            getEventDispatcher().resetProperty(MemberProperty.IN_CONF);
        }
        if (wasStatus != getStatus()) {
            getEventDispatcher().resetProperty(MemberProperty.STATUS);
        }
        if (wasMuted != muted) {
            getEventDispatcher().resetProperty(MemberProperty.MUTE);
        }
        if (wasFlags != flags) {
            getEventDispatcher().resetProperty(MemberProperty.VIDEO_STATUS);
        }
    }

    private void applyFrame(ConferMember update) {
        if (update.getMemberIdValue() != null) {
            this.memberId = update.getMemberIdValue();
        }
        if (update.getDisplayName() != null && update.getDisplayName().length() > 0) {
            this.name = update.getDisplayName();
        }
        if (update.getMuted() != null) {
            this.muted = update.getMuted();
        }
        if (update.getJoinTime() != null) {
            this.joinTime = update.getJoinTime();
        }
        if (update.getOnline() != null) {
            this.online = update.getOnline();
        }
        if (update.getVideoState() != null) {
            this.flags = update.getVideoState();
        }
        if (update.getCause() != null) {
            this.cause = update.getCause();
        }
        if (update.getMemberType() != null) {
            this.memberType = update.getMemberType();
        }
        if (update.getOnline() != null || update.getCause() != null) {
            this.inviting = false;
        }
    }

    final String getMemberType() {
        return memberType;
    }

    /**
     * Creates the member's video streams once its member id is known: one per priority, each
     * labelled with the member id and the priority value.
     */
    void ensureStreams() {
        if (memberId >= 0 && streams.isEmpty()) {
            for (StreamQuality.Priority priority : StreamQuality.Priority.values()) {
                streams.put(priority, new VideoStream(this, 0, priority, memberId * 8 + priority.getValue()));
            }
        }
    }

    final void putStream(StreamQuality.Priority priority, VideoStream stream) {
        streams.put(priority, stream);
    }

    final VideoStream peekStream(StreamQuality.Priority priority) {
        return streams.get(priority);
    }


    final VideoStream getStream(StreamQuality.Priority priority) {
        ensureStreams();
        return streams.get(priority);
    }

    @Override
    public final StreamState getStreamFor(StreamQuality.Priority priority) {
        return getStream(priority);
    }

    /**
     * Audio channel statistics: true the uplink (sent), false the downlink (received).
     */
    @Override
    public final MediaStatsHost openStream(boolean uplink) {
        if (uplink) {
            if (this.uplink == null) {
                this.uplink = new MediaStatsHost();
            }
            return this.uplink;
        }
        if (this.downlink == null) {
            this.downlink = new MediaStatsHost();
        }
        return this.downlink;
    }

    final AudioDelayStats getAudioChannel(boolean uplink) {
        return openStream(uplink).ensureAudioStats();
    }

    /**
     * The encoder level in pixels per frame, e.g. 921600 for 1280x720.
     */
    final void setEncoderLevel(int level) {
        VideoConfig.VideoResolution before = getResolution();
        this.encoderLevel = level;
        if (before != getResolution()) {
            getEventDispatcher().resetProperty(EncoderEvent.ENCODER_CAPABILITY_CHANGED);
        }
    }

    @Override
    public final VideoConfig.VideoResolution getResolution() {
        return resolutionOf(encoderLevel);
    }

    /**
     * The resolution of a frame of this many pixels: 1920x1080 and up is _1080, down to 176x144
     * for QCIF; anything smaller is NONE.
     */
    static VideoConfig.VideoResolution resolutionOf(int pixels) {
        if (pixels >= 2073600) {
            return VideoConfig.VideoResolution._1080;
        } else if (pixels >= 921600) {
            return VideoConfig.VideoResolution._720;
        } else if (pixels >= 307200) {
            return VideoConfig.VideoResolution.VGA;
        } else if (pixels >= 101376) {
            return VideoConfig.VideoResolution.CIF;
        } else if (pixels >= 25344) {
            return VideoConfig.VideoResolution.QCIF;
        }
        return VideoConfig.VideoResolution.NONE;
    }


    final Dispatcher getEventDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher(this);
        }
        return dispatcher;
    }

    @Override
    public final void register(ConferenceListener listener, ThreadMode2 threadMode, long notifyDelayMs) {
        getEventDispatcher().subscribe(listener, threadMode, notifyDelayMs);
    }

    @Override
    public final void unregister(ConferenceListener listener) {
        getEventDispatcher().unsubscribe(listener);
    }
}
