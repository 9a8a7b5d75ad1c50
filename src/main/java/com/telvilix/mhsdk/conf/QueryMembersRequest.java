/*
 * Queries selected members of a conference by posting their integer ids as a JSON array to the
 * members path. addParams always throws UnsupportedOperationException.
 */
package com.telvilix.mhsdk.conf;

import java.util.Collection;

import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;
import unnamed.StringUtils;

final class QueryMembersRequest extends ConfRequest {
    @SerializedName(value = "memberIdSet")
    private final Collection<Integer> memberIds;
    private final transient String confId;

    QueryMembersRequest(String confId, Collection<Integer> memberIds, ResponseListener l) {
        super(l);
        this.confId = confId;
        this.memberIds = memberIds;
    }

    @Override
    public final String getName() {
        return "pgm.conf.queryMembers";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId + "/members";
    }

    @Override
    public final RequestBody buildBody() {
        // This body check also covers the conference id: an empty id, or a null or empty id
        // collection, gives no body. Ids 3 and 7 give [3,7].
        return !StringUtils.isEmpty(confId) && memberIds != null && memberIds.size() > 0 ?
                RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(memberIds))
                : null;
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        throw new UnsupportedOperationException();
    }
}
