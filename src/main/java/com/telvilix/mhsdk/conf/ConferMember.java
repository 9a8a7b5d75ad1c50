/*
 * Gson model of one conference member as the server sends it, parsed from a JsonObject with
 * Defaults.gson and printed back as JSON by toString. Fields are boxed, so a key missing from the
 * payload stays null rather than turning into 0 or false. The alternate names let the longer key
 * spellings fill the same fields.
 */
package com.telvilix.mhsdk.conf;

import unnamed.Defaults;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.Logger;
import unnamed.StringUtils;

class ConferMember {
    @SerializedName(value = "v")
    private Integer version;

    @SerializedName(value = "uid", alternate = "userID")
    private String userId;

    @SerializedName(value = "mid", alternate = "conferMemberID")
    private Integer conferMemberId;

    @SerializedName(value = "name")
    private String displayName;

    @SerializedName(value = "mute")
    private Boolean muted;

    @SerializedName(value = "tft")
    private Long joinTime;

    @SerializedName(value = "ol")
    private Boolean online;

    @SerializedName(value = "vs")
    private Integer videoState;

    @SerializedName(value = "cause")
    private String cause;

    @SerializedName(value = "mbrType")
    private String memberType;

    static ConferMember parse(JsonObject payload) {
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
     * Returns -1 when the user id is empty or not a decimal long: "123" gives 123, while a
     * non-numeric value throws, is logged, and leaves -1.
     */
    final long getUserIdAsLong() {
        long result = -1;
        if (!StringUtils.isEmpty(this.userId)) {
            try {
                result = Long.valueOf(this.userId);
            } catch (Exception e) {
                Logger.debugThrowable(e);
            }
        }

        return result;
    }

    /**
     * Returns the same value as getConferMemberId.
     */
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
     * Puts the video state back to null, the same as a payload without the "vs" key.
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
