/*
 * Builds a request that mutes or unmutes a set of conference members: the path embeds the
 * conference id, and the body is the member set as a JSON array of mid/mute pairs.
 */
package com.telvilix.mhsdk.conf;

import java.util.Set;

import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;

final class MuteMembersRequest extends ConfRequest {
    /**
     * Transient keeps the id out of Gson output, so it travels only in the path.
     */
    private final transient String confId;

    @SerializedName(value = "members")
    private final Set<MuteMember> members;

    MuteMembersRequest(String confId, Set<MuteMember> members, ResponseListener listener) {
        super(listener);
        this.confId = confId;
        this.members = members;
    }

    static final class MuteMember {
        @SerializedName(value = "mid")
        long memberId;

        @SerializedName(value = "mute")
        boolean mute;
    }

    @Override
    public final String getName() {
        return "pgm.conf.mute";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/members/mute";
    }

    @Override
    public final RequestBody buildBody() {
        // A null or empty set gives a null body.
        return members != null && members.size() > 0 ?
                RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(members)) : null;
    }

    @Override
    public final boolean addParams(JsonObject payload) {
        // This request sends its data through buildBody; the parameter route throws.
        throw new UnsupportedOperationException();
    }
}
