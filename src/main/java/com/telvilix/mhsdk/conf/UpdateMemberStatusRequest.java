/*
 * Builds a request that reports one member's video status: the constructor puts a single mid/vs
 * pair into a set, and buildBody sends that set as a JSON array to the conference's member-status
 * path.
 */
package com.telvilix.mhsdk.conf;

import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;
import unnamed.StringUtils;

final class UpdateMemberStatusRequest extends ConfRequest {
    private final transient String confId;

    @SerializedName(value = "members")
    private final Set<MemberStatus> members = new HashSet<>();

    UpdateMemberStatusRequest(String confId, int memberId, int videoStatus, ResponseListener listener) {
        super(listener);
        this.confId = confId;
        MemberStatus status = new MemberStatus();
        // The int member id widens to the long field without loss.
        status.memberId = memberId;
        status.videoStatus = videoStatus;
        members.add(status);
    }

    /**
     * Has no equals or hashCode, so the set compares entries by identity; here it holds the one
     * entry added in the constructor.
     */
    private static final class MemberStatus {
        @SerializedName(value = "mid")
        long memberId;

        @SerializedName(value = "vs")
        int videoStatus;
    }

    @Override
    public final String getName() {
        return "pgm.conf.updateMember";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/members/status";
    }

    @Override
    public final RequestBody buildBody() {
        // Unlike the mute request, this one checks the id: an empty id gives a null body. After
        // construction the set always holds one entry.
        return !StringUtils.isEmpty(confId) && members.size() > 0 ?
                RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(members)) : null;
    }

    @Override
    public final boolean addParams(JsonObject payload) {
        throw new UnsupportedOperationException();
    }
}
