package com.telvilix.mhsdk.conf;

import java.util.Set;

import unnamed.EventPayload;
import unnamed.HttpBody;
import unnamed.JsonField;
import unnamed.ResponseListener;

final class QueryConferenceRequest extends ConfRequest {
    @JsonField(name = "groupIds")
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
    public final HttpBody buildBody() {
        // A null or empty id set yields no body rather than an empty list.
        return groupIds != null && groupIds.size() > 0 ?
                HttpBody.create(method, ConfMediaHolder.encode(groupIds)) : null;
    }

    @Override
    public final boolean addParams(EventPayload payload) {
        // This request is body-only, so addParams always throws.
        throw new UnsupportedOperationException();
    }
}
