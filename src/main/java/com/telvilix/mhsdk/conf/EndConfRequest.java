/*
 * Ends a conference with an HTTP DELETE on its path. addParams accepts the request only for a
 * non-empty conference id and adds no default parameters.
 */
package com.telvilix.mhsdk.conf;

import unnamed.ApiRequest;
import com.google.gson.JsonObject;
import unnamed.StringUtils;
import unnamed.ResponseListener;

final class EndConfRequest extends ConfRequest {
    private final String confId;

    EndConfRequest(String confId, ResponseListener l) {
        super(l);

        this.confId = confId;
    }

    @Override
    public final String getName() {
        return "pgm.conf.end";
    }

    @Override
    public final ApiRequest.HttpMethod getMethod() {
        return ApiRequest.HttpMethod.DELETE;
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + confId;
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        return !StringUtils.isEmpty(confId);
    }
}
