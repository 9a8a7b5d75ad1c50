/*
 * Carries a conference's descriptive state as Gson reads it from JSON, where several fields also
 * accept a second key through alternate names. toString writes the instance back out with the
 * shared Gson. equals and hashCode both work over the same sixteen fields, which keeps equal
 * objects hashing alike. Package code reads the fields through getters and changes only start
 * through its setter. The nested payload classes describe separate messages for speaker lists and
 * applied frames.
 */
package com.telvilix.mhsdk.conf;

import java.util.Arrays;
import java.util.List;

import unnamed.Defaults;
import com.google.gson.annotations.SerializedName;
import unnamed.ObjectUtils;

class ConfInfo implements Cloneable {
    @SerializedName(value = "v")
    private Integer version;

    /**
     * Filled from either "id" or "confID"; if a payload carries both, Gson keeps whichever it
     * reads last.
     */
    @SerializedName(value = "id", alternate = "confID")
    private String confId;

    @SerializedName(value = "assCode")
    private String assCode;

    @SerializedName(value = "gid", alternate = "groupID")
    private String groupId;

    @SerializedName(value = "chair")
    private Integer chair;

    @SerializedName(value = "start")
    private Boolean start;

    @SerializedName(value = "ppt")
    private Integer ppt;

    @SerializedName(value = "uri", alternate = "sipURI")
    private String uri;

    @SerializedName(value = "mode")
    private String mode;

    @SerializedName(value = "callSpeaker")
    private Integer callSpeaker;

    @SerializedName(value = "inviter")
    private Long inviter;

    @SerializedName(value = "timeout")
    private Boolean timeout;

    @SerializedName(value = "livebox")
    private String liveBox;

    @SerializedName(value = "localRecordBox")
    private String localRecordBox;

    public final String getLiveBox() {
        return liveBox;
    }

    public final String getLocalRecordBox() {
        return localRecordBox;
    }

    @SerializedName(value = "rollCalledTime")
    private Long rollCalledTime;

    @SerializedName(value = "pptShareStartTime")
    private Long pptShareStartTime;

    @SerializedName(value = "pptInfo")
    private String pptSharingInfo;

    @SerializedName(value = "desc")
    private String confDescription;

    @SerializedName(value = "callInfo")
    private String callInfo;

    @SerializedName(value = "callTag")
    private String callTag;

    @SerializedName(value = "startTime")
    private Long startTime;

    @SerializedName(value = "endTime")
    private Long endTime;

    @Override
    public String toString() {
        // Output keys follow the primary SerializedName values, never the alternates, so "confID"
        // input comes back out as "id".
        return Defaults.gson.toJson(this);
    }

    @Override
    public boolean equals(Object other) {
        // A field left out of this list is ignored when comparing two instances. hashCode uses the
        // same fields.
        if (!(other instanceof ConfInfo)) {
            // Null never matches, since instanceof is false for null, and neither does any object
            // outside ConfInfo and its subclasses.
            return false;
        }
        // Leaves out pptSharingInfo, confDescription, callInfo, callTag, startTime and endTime, so
        // two instances that differ only in those compare equal.
        return ObjectUtils.equal(version, ((ConfInfo) other).version)
                && ObjectUtils.equal(confId, ((ConfInfo) other).confId)
                && ObjectUtils.equal(groupId, ((ConfInfo) other).groupId)
                && ObjectUtils.equal(chair, ((ConfInfo) other).chair)
                && ObjectUtils.equal(start, ((ConfInfo) other).start)
                && ObjectUtils.equal(ppt, ((ConfInfo) other).ppt)
                && ObjectUtils.equal(uri, ((ConfInfo) other).uri)
                && ObjectUtils.equal(mode, ((ConfInfo) other).mode)
                && ObjectUtils.equal(callSpeaker, ((ConfInfo) other).callSpeaker)
                && ObjectUtils.equal(inviter, ((ConfInfo) other).inviter)
                && ObjectUtils.equal(timeout, ((ConfInfo) other).timeout)
                && ObjectUtils.equal(assCode, ((ConfInfo) other).assCode)
                && ObjectUtils.equal(liveBox, ((ConfInfo) other).liveBox)
                && ObjectUtils.equal(localRecordBox, ((ConfInfo) other).localRecordBox)
                && ObjectUtils.equal(rollCalledTime, ((ConfInfo) other).rollCalledTime)
                && ObjectUtils.equal(pptShareStartTime, ((ConfInfo) other).pptShareStartTime)
                ;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the sixteen fields that equals compares, with nulls counted as 0 by
        // Arrays.hashCode; a field added to one list must be added to the other or equal objects
        // could hash differently.
        return Arrays.hashCode(new Object[] {version, confId, groupId, chair, start, ppt, uri, mode,
                callSpeaker, inviter, timeout, assCode, liveBox, localRecordBox, rollCalledTime,
                pptShareStartTime});
    }

    public final Integer getVersion() {
        return version;
    }

    public final String getAssCode() {
        return assCode;
    }

    public final String getConfId() {
        return confId;
    }

    final String getGroupId() {
        return groupId;
    }

    final Integer getChair() {
        return chair;
    }

    final Boolean getStart() {
        return start;
    }

    /**
     * Among all fields, only start has a setter; the others are set when Gson parses the JSON.
     */
    final void setStart(Boolean start) {
        this.start = start;
    }

    final Integer getPpt() {
        return ppt;
    }

    final String getUri() {
        return uri;
    }

    final String getMode() {
        return mode;
    }

    final Integer getCallSpeaker() {
        return callSpeaker;
    }

    final Long getInviter() {
        return inviter;
    }

    final Boolean getTimeout() {
        return timeout;
    }

    final Long getRollCalledTime() {
        return rollCalledTime;
    }

    final Long getPptShareStartTime() {
        return pptShareStartTime;
    }

    final String getPptSharingInfo() {
        return pptSharingInfo;
    }

    final String getConfDescription() {
        return confDescription;
    }

    final String getCallInfo() {
        return callInfo;
    }

    final String getCallTag() {
        return callTag;
    }

    final Long getStartTime() {
        return startTime;
    }

    final Long getEndTime() {
        return endTime;
    }


    /**
     * Shape of a message that lists speaker ids under "speakers"; it is a separate type, not a
     * field, so it never appears in ConfInfo's own JSON.
     */
    static class SpeakersPayload {
        @SerializedName(value = "speakers")
        List<Integer> speakers;
    }

    /**
     * Shape of a frames message: a version under "v" and a list under "afs".
     */
    static class FramesPayload {
        @SerializedName(value = "v")
        int version;

        @SerializedName(value = "afs")
        List<Frame> frames;

        /**
         * Each entry pairs a member id, read from "mid" or "memberID", with the timestamp under
         * "applyTS".
         */
        static final class Frame {
            @SerializedName(value = "mid", alternate = "memberID")
            int memberId;

            @SerializedName(value = "applyTS")
            long applyTs;
        }
    }
}
