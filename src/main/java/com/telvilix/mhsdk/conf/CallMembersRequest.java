/*
 * Posts a set of member entries to a conference's members/status path as a JSON array body. The
 * conference id stays out of the body, and addParams always throws UnsupportedOperationException.
 */
package com.telvilix.mhsdk.conf;

import java.util.Set;

import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;

final class CallMembersRequest extends ConfRequest {
    @SerializedName(value = "members")
    private final Set<CallMemberEntry> members;
    private final transient String confId;

    CallMembersRequest(String confId, Set<CallMemberEntry> members, ResponseListener l) {
        super(l);
        this.confId = confId;
        this.members = members;
    }

    @Override
    public final String getName() {
        return "pgm.conf.call";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/members/status";
    }

    @Override
    public final RequestBody buildBody() {
        // A null or empty set gives no body; a single entry for member 5 serializes as
        // [{"mid":5,"ol":true}].
        return members != null && members.size() > 0 ?
                RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(members))
                : null;
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        throw new UnsupportedOperationException();
    }

    static final class CallMemberEntry {
        @SerializedName(value = "mid")
        long memberId;

        /**
         * Private and set only by its initializer, so every entry built here carries true.
         */
        @SerializedName(value = "ol")
        private boolean online = true;
    }
}
