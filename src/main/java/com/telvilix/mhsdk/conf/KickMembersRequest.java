/*
 * Removes members from a conference by posting their numeric ids as a JSON array to the
 * members/kick path. addParams always throws UnsupportedOperationException, so the ids travel only
 * in the body.
 */
package com.telvilix.mhsdk.conf;

import java.util.Set;

import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;

final class KickMembersRequest extends ConfRequest {
    @SerializedName(value = "members")
    private final Set<Long> memberIds;
    private final transient String confId;

    KickMembersRequest(String confId, Set<Long> memberIds, ResponseListener l) {
        super(l);
        this.confId = confId;
        this.memberIds = memberIds;
    }

    @Override
    public final String getName() {
        return "pgm.conf.members.kick";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/members/kick";
    }

    @Override
    public final RequestBody buildBody() {
        // A null or empty set yields no body. Ids 101 and 102 serialize as [101,102], in the set's
        // iteration order.
        return memberIds != null && memberIds.size() > 0 ?
                RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(memberIds))
                : null;
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        throw new UnsupportedOperationException();
    }
}
