package com.telvilix.mhsdk.conf;

import java.util.List;

import unnamed.Defaults;
import unnamed.JsonField;
import unnamed.ObjectUtils;

/**
 * Conference info parsed from JSON; "alternate" names are also accepted when reading. All fields
 * are immutable boxed types or strings, so the shallow Object.clone copy is enough.
 */
class ConfInfo implements Cloneable {
    @JsonField(name = "v")
    private Integer version;

    @JsonField(name = "id", alternate = "confID")
    private String confId;

    @JsonField(name = "assCode")
    private String assCode;

    @JsonField(name = "gid", alternate = "groupID")
    private String groupId;

    @JsonField(name = "chair")
    private Integer chair;

    @JsonField(name = "start")
    private Boolean start;

    @JsonField(name = "ppt")
    private Integer ppt;

    @JsonField(name = "uri", alternate = "sipURI")
    private String uri;

    @JsonField(name = "mode")
    private String mode;

    @JsonField(name = "callSpeaker")
    private Integer callSpeaker;

    @JsonField(name = "inviter")
    private Long inviter;

    @JsonField(name = "timeout")
    private Boolean timeout;

    @JsonField(name = "livebox")
    private String liveBox;

    @JsonField(name = "localRecordBox")
    private String localRecordBox;

    public final String getLiveBox() {
        return liveBox;
    }

    public final String getLocalRecordBox() {
        return localRecordBox;
    }

    @JsonField(name = "rollCalledTime")
    private Long rollCalledTime;

    @JsonField(name = "pptShareStartTime")
    private Long pptShareStartTime;

    @Override
    public String toString() {
        return Defaults.gson.toJson(this);
    }

    @Override
    public boolean equals(Object other) {
        // A field left out of this list is ignored when comparing two instances. hashCode is not
        // overridden.
        if (!(other instanceof ConfInfo)) {
            return false;
        }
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
     * The only setter; every other field changes only by parsing.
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

    static class SpeakersPayload {
        @JsonField(name = "speakers")
        List<Integer> speakers;
    }

    /**
     * The v number travels together with the frame list.
     */
    static class FramesPayload {
        @JsonField(name = "v")
        int version;

        @JsonField(name = "afs")
        List<Frame> frames;

        static final class Frame {
            /**
             * Read from either "mid" or "memberID".
             */
            @JsonField(name = "mid", alternate = "memberID")
            int memberId;

            @JsonField(name = "applyTS")
            long applyTs;
        }
    }
}
