package com.telvilix.mhsdk.conf;

import unnamed.Defaults;
import unnamed.EventPayload;
import unnamed.JsonField;
import unnamed.LogFacade;
import unnamed.StringUtils;

/**
 * Member record parsed from an event payload. Fields are boxed, so a key absent from the payload
 * leaves its getter returning null.
 */
class ConferMember {
    @JsonField(value = "v")
    private Integer version;

    @JsonField(value = "uid", alternate = "userID")
    private String userId;

    @JsonField(value = "mid", alternate = "conferMemberID")
    private Integer conferMemberId;

    @JsonField(value = "name")
    private String displayName;

    @JsonField(value = "mute")
    private Boolean muted;

    @JsonField(value = "tft")
    private Long joinTime;

    @JsonField(value = "ol")
    private Boolean online;

    @JsonField(value = "vs")
    private Integer videoState;

    @JsonField(value = "cause")
    private String cause;

    @JsonField(value = "mbrType")
    private String memberType;

    static ConferMember parse(EventPayload payload) {
        return Defaults.gson.fromJson(payload, ConferMember.class);
    }

    @Override
    public String toString() {
        return Defaults.gson.toJson(this);
    }

    public final Integer getVersion() {
        return this.version;
    }

    public final Integer getConferMemberId() {
        return this.conferMemberId;
    }

    final String getUserId() {
        return this.userId;
    }

    /**
     * Returns -1 when userId is empty or not a valid long; a parse failure is only logged at debug
     * level. For example, "42" gives 42 and "abc" gives -1. A userId of "-1" also gives -1, so -1
     * alone cannot tell these cases apart.
     */
    final long getUserIdAsLong() {
        long result = -1;
        if (!StringUtils.isEmpty(this.userId)) {
            try {
                result = Long.valueOf(this.userId);
            } catch (Exception e) {
                LogFacade.debugThrowable(e);
            }
        }

        return result;
    }

    final Integer getMemberIdValue() {
        return this.conferMemberId;
    }

    final String getDisplayName() {
        return this.displayName;
    }

    final Boolean getMuted() {
        return this.muted;
    }

    final Long getJoinTime() {
        return this.joinTime;
    }

    final Boolean getOnline() {
        return this.online;
    }

    final Integer getVideoState() {
        return this.videoState;
    }

    /**
     * After this call, getVideoState returns null, the same as when the payload had no "vs" key.
     */
    final void clearVideoState() {
        this.videoState = null;
    }

    final String getCause() {
        return this.cause;
    }

    final String getMemberType() {
        return this.memberType;
    }
}
