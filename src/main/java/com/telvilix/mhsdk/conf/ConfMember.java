/*
 * Read-only view of one conference participant: identity, media flags, membership status and
 * stream lookup by priority. It also defines the property keys used to name member changes through
 * the registrar.
 */
package com.telvilix.mhsdk.conf;

import unnamed.PropertyKey;
import unnamed.Registrar;

public interface ConfMember extends Registrar {

    MediaStatsHost openStream(boolean enabled);

    StreamState getStreamFor(StreamQuality.Priority priority);

    String getNickname();

    boolean isSelf();

    long getSessionId();

    int getMemberId();

    String getDisplayName();

    boolean isMuted();

    long getJoinTime();

    boolean isOnline();

    boolean isVideoOn();

    boolean isSpeaking();

    String getCause();

    boolean isInConference();

    boolean isCameraOn();

    boolean isHandRaised();

    boolean isVideoEnabled();

    MemberStatus getStatus();

    boolean isJoined();

    boolean hasVideo();


    /**
     * IN_CONF for a present member and INVITING while being called; each NOT_IN_CONF_ value
     * carries a reason the member is absent.
     */
    public static enum MemberStatus {
        INVITING,
        IN_CONF,
        NOT_IN_CONF_NORMAL,
        NOT_IN_CONF_BUSY,
        NOT_IN_CONF_NO_ANSWER,
        NOT_IN_CONF_REJECT,
        NOT_IN_CONF_UNREACHABLE,
        NOT_IN_CONF_ABNORMAL_CLEARING,
        NOT_IN_CONF_KICK_FROM_CONFER,
        NOT_IN_CONF_KICK_FROM_GROUP,
        NOT_IN_CONF_IN_DEVICE_CONTROL
    }

    /**
     * Keys naming which member property changed, for listeners registered through Registrar.
     */
    public static enum MemberProperty implements PropertyKey {
        MUTE,
        STATUS,
        VIDEO_STATUS,
        IN_CONF,
        VIDEO_CAPCITY
    }
}
