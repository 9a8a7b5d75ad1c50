/*
 * Builds the request that adds members to an existing conference. The conference id goes only into
 * the URL path, and the member set is sent as a JSON array body; ConfRequest supplies the PGM
 * category.
 */
package com.telvilix.mhsdk.conf;

import java.util.Set;

import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;

final class AddMembersRequest extends ConfRequest {
    @SerializedName(value = "members")
    private final Set<AddMemberEntry> members;
    /**
     * Marked transient so Gson leaves it out of serialized output; it is used only to build the
     * path.
     */
    private final transient String confId;

    AddMembersRequest(String confId, Set<AddMemberEntry> members, ResponseListener l) {
        super(l);
        this.confId = confId;
        this.members = members;
    }

    @Override
    public final String getName() {
        return "pgm.conf.add";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/members/add";
    }

    @Override
    public final RequestBody buildBody() {
        // Returns no body for a null or empty set. Otherwise, one entry with every field set
        // serializes as [{"uid":"u1","name":"A","required":true}].
        return members != null && members.size() > 0 ?
                RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(members))
                : null;
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        throw new UnsupportedOperationException();
    }

    static final class AddMemberEntry {
        @SerializedName(value = "uid")
        String userId;

        @SerializedName(value = "name")
        String memberName;

        @SerializedName(value = "required")
        boolean required;
    }
}
