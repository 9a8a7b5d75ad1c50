/*
 * Builds a request that asks for the conferences of a set of group ids, sending the ids as a bare
 * JSON array of strings to a fixed path.
 */
package com.telvilix.mhsdk.conf;

import java.util.Set;

import com.google.gson.JsonObject;
import okhttp3.RequestBody;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;

final class QueryConferenceRequest extends ConfRequest {
    @SerializedName(value = "groupIds")
    private final Set<String> groupIds;

    QueryConferenceRequest(Set<String> groupIds, ResponseListener listener) {
        super(listener);
        this.groupIds = groupIds;
    }

    @Override
    public final String getName() {
        return "pgm.conf.queryconfId";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/queryconf";
    }

    @Override
    public final RequestBody buildBody() {
        // Serialises the set itself, not this object, so the "groupIds" key never appears; a null
        // or empty set gives a null body.
        return groupIds != null && groupIds.size() > 0 ?
                RequestBody.create(JSON_MEDIA_TYPE, gson.toJson(groupIds)) : null;
    }

    @Override
    public final boolean addParams(JsonObject payload) {
        // Data goes only through the body; this route throws.
        throw new UnsupportedOperationException();
    }
}
